/*
 * Loads banners for an ad space and hands them to the concrete subclass's onSuccess as one list.
 * Two sources are possible: a fixed pair of local banners, or an "advbanner" request whose JSON
 * response comes back through parse. Failures reach onFailed, which is empty here, so a failed
 * request produces no callback.
 */
package com.privara.module.advert;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.parser.banner.BannerParser;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdvertScheduler extends NetworkListScheduler<Banner> {
    public void loadAdverts(String spaceId, boolean reload) {
        // When logcat logging is on and the space id is "3014", no request is sent; the two local
        // banners are delivered at once with more and cached both false.
        if (DebugLogger.isLogcatEnabled() && "3014".equals(spaceId)) {
            onSuccess(defaultAdverts(), false, false);
        } else {
            HRequest request = HRequest.create("advbanner")
                    .addParam("advSpaceId", spaceId);
            // Without reload the request is given load mode 2; with reload it keeps whatever mode
            // HRequest.create set.
            if(!reload){
                request.setLoadMode(2);
            }
            sendRequest(request);
        }
    }

    // Local sample banners used in debug mode
    private List<Banner> defaultAdverts(){
        // The two banners share image and sort order and differ only in label and link.
        Banner banner0 = new Banner();
        banner0.setLabel("开心夺宝");
        banner0.setImageUrl("drawable://2131165572");
        banner0.setSortOrder(34);
        banner0.setLinkUrl("http://203.0.113.10:8088/luckyDraw-mainstage/Index");

        Banner banner1 = new Banner();
        banner1.setLabel("挖宝活动");
        banner1.setImageUrl("drawable://2131165572");
        banner1.setSortOrder(34);
        banner1.setLinkUrl("http://203.0.113.10:9999/iosboxactivity-mainstage/Index");

        List<Banner> banners = new ArrayList<Banner>();
        banners.add(banner0);
        banners.add(banner1);
        return banners;
    }

    @Override
    protected void parse(JSONObject json, boolean cached) throws JSONException {
        // The response must hold a "result" array; without it getJSONArray throws and nothing is
        // delivered.
        JSONArray result = json.getJSONArray("result");

        BannerParser parser = new BannerParser();
        List<Banner> banners = parser.parse(result);

        // The cached flag from the network layer is passed through unchanged, while more is always
        // false.
        onSuccess(banners, false, cached);
    }

    @Override
    protected void onFailed(int errorCode, String errorMsg) {
    }

}
