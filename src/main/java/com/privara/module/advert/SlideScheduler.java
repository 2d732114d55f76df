/*
 * Requests slides for an ad space with caching enabled. Each entry of the response's "result"
 * array becomes a ListItem, and the finished list goes to the subclass's onSuccess in a single
 * call, with the cached flag passed along.
 */
package com.privara.module.advert;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.ListItem;
import com.privara.model.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SlideScheduler extends NetworkListScheduler<ListItem> {

    public void loadSlides(int spaceId){
        sendRequest(HRequest.create("slide").setNeedCache()
                .addParam("advSpaceId", spaceId));
    }

    @Override
    protected void parse(JSONObject json, boolean cached) throws JSONException {
        JSONArray result = json.getJSONArray("result");
        final int length = result.length();
        List<ListItem> slides = new ArrayList<ListItem>();
        for (int i = 0; i < length; i++) {
            JSONObject slide = result.getJSONObject(i);

            ListItem item = new ListItem();

            // The keys title and img are required, and a missing one throws, aborting the whole
            // list. The img value is stored as the item's title.
            item.setName(slide.getString("title"));
            item.setTitle(slide.getString("img"));
            item.setEnabled(true);
            if (slide.has("linktype"))
                item.setIndex(slide.getInt("linktype"));
            if (slide.has("link"))
                item.setDescription(slide.getString("link"));
            // When advtype is 1, the entry becomes a download ad: index 13 overrides any linktype,
            // downurl replaces the link in description, and downurl, location and advid go into
            // RequestParams. These three keys are then required.
            if(slide.has("advtype") && slide.getInt("advtype") == 1){
                item.setIndex(13);
                RequestParams params = new RequestParams();
                item.setDescription(slide.getString("downurl"));
                params.setUserId(slide.getString("downurl"));
                params.setPlatform(slide.getInt("location"));
                params.setToken(slide.getString("advid"));

                item.setRequestParams(params);
            }else{
                // All other entries get count 0 and no RequestParams.
                item.setCount(0);
            }
            slides.add(item);
        }
        onSuccess(slides, false, cached);
    }
}
