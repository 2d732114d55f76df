/*
 * Maps a banner JSON object to a Banner; title, img, link and linktype are all required, so any
 * missing key ends the parse with JSONException.
 */
package com.privara.parser.banner;

import com.privara.libs.network.JsonParser;
import com.privara.model.Banner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图解析器
 *
 */
public class BannerParser extends JsonParser {

	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseBanner(json);
	}
	
	public Banner parseBanner(JSONObject json) throws JSONException {		
		
		Banner banner = new Banner();	

		banner.setTitle(json.getString("title"));				
		banner.setImageUrl(json.getString("img"));				
		banner.setLink(json.getString("link"));	
		banner.setLinkType(json.getInt("linktype"));				

		return banner;
	}

}
