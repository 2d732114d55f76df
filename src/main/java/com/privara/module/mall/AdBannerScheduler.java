/*
 * Loads banner ads for one fixed ad space and delivers them filtered by the label passed to
 * loadBanner. loadBanner keeps that label in channelFilter, and parse reads it when the response
 * arrives. A label containing a comma passes every banner through, after first raising sign-in
 * days for matching games. Otherwise only banners whose label equals the trimmed filter, or "yxd"
 * when none is given, are kept.
 */
package com.privara.module.mall;

import android.text.TextUtils;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.Banner;
import com.privara.game.state.GameRecord;
import com.privara.game.state.PointsInfo;
import com.privara.module.game2.GameManager;
import com.privara.parser.banner.BannerParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdBannerScheduler extends NetworkListScheduler<Banner> {
    private String channelFilter;

    /**
     * Gives each merged game whose package name equals some banner's label at least one sign-in
     * day. The games string is only checked for a comma, and nothing happens without one.
     */
    private void markItems(List<Banner> items, String games) {
        if (games.contains(",")) {
            List<GameRecord> list = GameManager.getInstance().getMergedGames();
            for (GameRecord record : list) {
                String pkg = record.getGameInfo().getPackageName();
                PointsInfo info = record.getGiftInfo();
                for (Banner item : items) {
                    if (pkg.equals(item.getLabel()) && info.getSignInDays() < 1) {
                        info.setSignInDays(1);
                    }
                }
            }
        }
    }

    public void loadBanner(String label, boolean isSaveLocal) {
        channelFilter = label;
        HRequest request = HRequest.create("advbanner")
                .addParam("advSpaceId", "3012");
        if (!isSaveLocal) {
            // With local saving off, load mode 2 is used; otherwise the request keeps its default
            // mode.
            request.setLoadMode(2);
        }
        sendRequest(request);
    }

    @Override
    protected void onFailed(int code, String msg) {
    }

    @Override
    protected void parse(JSONObject object, boolean isFromCache) throws JSONException {
        JSONArray payload = object.getJSONArray("result");
        BannerParser parser = new BannerParser();
        List<Banner> items = parser.parse(payload);
        if (channelFilter != null && channelFilter.contains(",")) {
            markItems(items, channelFilter);
            onSuccess(items, false, isFromCache);
        } else {
            // Example: a filter of " abc " keeps only banners labelled "abc", while a null or
            // empty filter keeps those labelled "yxd".
            String label = TextUtils.isEmpty(channelFilter) ? "yxd" : channelFilter.trim();//用于区别模块
            List<Banner> filterItems = new ArrayList<>();
            for (Banner item : items) {
                if (label.equals(item.getLabel())) {
                    filterItems.add(item);
                }
            }
            onSuccess(filterItems, false, isFromCache);
        }
    }

}
