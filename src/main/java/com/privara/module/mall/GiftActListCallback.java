/*
 * Loads game activities and gift products for one or more game ids and passes them to a subclass
 * through onGiftsLoaded. load sends three requests at once: activities, gifts filtered by the ids,
 * and a general list of recommended gifts with no id filter. canReturn decides when enough of the
 * combined response is present. onResponse parses and filters the activities and gifts, using the
 * recommended list only when no gifts section exists. With several ids it returns everything and
 * refreshes each cached game's gift and weekly counts. With one id it keeps only the items tied to
 * that game.
 */
package com.privara.module.mall;

import android.text.TextUtils;

import com.privara.model2.Questionnaire;
import com.privara.game.state.Attachment;
import com.privara.game.state.GameRecord;
import com.privara.game.state.PointsInfo;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.HMixResponse;
import com.privara.libs.network.NetworkMixScheduler;
import com.privara.module.game2.GameManager;
import com.privara.parser.ActivityParser;
import com.privara.parser.feed.ProductParser;
import com.privara.config.AppConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GiftActListCallback extends NetworkMixScheduler {

    /**
     * Set by load and read by onResponse to choose between the multi-id and single-id branch.
     */
    private String gids;

    private void updateGiftCounts(String path, List<Questionnaire> activities, List<Questionnaire> gifts) {
        // Does nothing unless the string holds a comma. Only the multi-id call in onResponse
        // passes gids here.
        if (path.contains(",")) {
            List<Questionnaire> results = new ArrayList<Questionnaire>();
            results.addAll(activities);
            results.addAll(gifts);
            GameManager gm = GameManager.getInstance();
            List<GameRecord> games = gm.getMergedGames();
            List<GameRecord> changeGames = new ArrayList<GameRecord>();
            for (GameRecord gameRecord: games) {
                Attachment gameInfo = gameRecord.getGameInfo();
                int gid = gameInfo.getType();
                String url = gameInfo.getPath();
                int giftCount = 0;
                int weeklyCount = 0;
                for (Questionnaire quest : results) {
                    // An item belongs to a game when its count equals the game's type or its pic
                    // URL equals the game's path. Items with id 0 add to the gift count, and all
                    // others add to the weekly count.
                    if (gid == quest.getCount() || url.equals(quest.getPicUrl())) {
                        if (quest.getId() == 0) {
                            ++giftCount;
                        } else {
                            ++weeklyCount;
                        }
                    }
                }

                PointsInfo pi = gameRecord.getGiftInfo();
                // Both counters are written when either one changed. Only changed games whose
                // activity info is not enabled are handed to updateGames.
                if (giftCount != pi.getGiftCoins() || weeklyCount != pi.getWeeklyCoins()) {
                    if (!gameRecord.getActivityInfo().isEnabled()) {
                        changeGames.add(gameRecord);
                    }
                    pi.setGiftCoins(giftCount);
                    pi.setWeeklyCoins(weeklyCount);
                }
            }

            if (changeGames.size() > 0) {
                gm.updateGames(changeGames);
            }
        }
    }

    public void load(int userType, String gids, boolean isMerging) {
        this.gids = gids;
        // A positive userType is sent as a numeric uid. Any other value sends an empty string, so
        // all three requests still carry the parameter.
        Object uid = userType > 0 ? Integer.valueOf(userType) : "";
        HRequest request1 = HRequest.create("getactivitybygids").setFieldName("acts").addParam("uid", uid).addParam("pageIndex", 1).addParam("pageSize", 20).addParam("gids", gids);
        HRequest request2 = HRequest.create("module_mall/product/query_product").setHost(AppConstants.getMallHost()).setFieldName("gifts").addParam("uid", uid).addParam("pageIndex", 1).addParam("pageSize", 20).addParam("productType", 2).addParam("isOnshelf", true).addParam("gids", gids);
        // This request has no gids filter and a smaller page size of 10. onResponse uses it only
        // when the gifts section is absent.
        HRequest request3 = HRequest.create("module_mall/product/query_product").setHost(AppConstants.getMallHost()).setFieldName("recos").addParam("uid", uid).addParam("sortType", "Product_Sort").addParam("pageIndex", 1).addParam("pageSize", 10).addParam("productType", 2).addParam("isOnshelf", true).addParam("active", true);
        // When not merging, each request is set to load mode 2.
        if (!isMerging) {
            request1.setLoadMode(2);
            request2.setLoadMode(2);
            request3.setLoadMode(2);
        }

        sendRequest(request1, request2, request3);
    }

    protected abstract void onGiftsLoaded(List<Questionnaire> items, boolean isMerging);

    @Override
    protected boolean canReturn(HMixResponse mixResponse) {
        JSONObject json = mixResponse.getResp();
        // Reports that the combined response is usable once acts is present together with either
        // gifts or recos. A response holding only gifts or recos is therefore not returned.
        return json != null && json.has("acts") && (json.has("gifts") || json.has("recos"));
    }

    @Override
    protected void onResponse(JSONObject json, boolean isMerging) throws JSONException {
        List<Questionnaire> activities = new ArrayList<Questionnaire>();
        List<Questionnaire> gifts = new ArrayList<Questionnaire>();

        if (json.has("acts")) {
            JSONObject actJson = json.getJSONObject("acts");
            if (actJson.has("result") && actJson.getInt("errorCode") == 0) {
                JSONArray jsonArray = actJson.getJSONArray("result");
                ActivityParser actsParser = new ActivityParser();
                List<Questionnaire> quests = actsParser.parse(jsonArray);
                if (quests != null && quests.size() > 0) {
                    for (Questionnaire quest : quests) {
                        // Activities with rank 2 are dropped. If every parsed activity had rank 2,
                        // the first one is kept, so a non-empty parse never yields an empty
                        // activity list.
                        if (2 != quest.getRank()) activities.add(quest);
                    }
                    if (activities.size() == 0) {
                        activities.add(quests.get(0));
                    }
                }
            }
        }

        if (json.has("gifts")) {
            JSONObject giftJson = json.getJSONObject("gifts");
            if (giftJson.has("result") && giftJson.getInt("errorCode") == 0) {
                JSONArray giftsJsonResult = giftJson.getJSONArray("result");
                ProductParser giftParser = new ProductParser();
                List<Questionnaire> quests = giftParser.parse(giftsJsonResult);
                GameManager gm = GameManager.getInstance();
                if (quests != null && quests.size() > 0) {
                    for (Questionnaire quest : quests) {
                        // A gift is kept if it is multi-choice, or if its rank is not 2 and its
                        // voted count is at least 1. Its anonymous flag mirrors whether
                        // GameManager lists its pic URL as a recommended package.
                        if ((2 != quest.getRank() && quest.getVotedCount() >= 1) || quest.isMultiChoice()) {
                            quest.setAnonymous(gm.isRecommendedPackage(quest.getPicUrl()));
                            gifts.add(quest);
                        }
                    }
                }
            }
        } else if (json.has("recos")) {
            JSONObject recosJson = json.getJSONObject("recos");
            if (recosJson.has("result") && recosJson.getInt("errorCode") == 0) {
                JSONArray recosJsonResult = recosJson.getJSONArray("result");
                ProductParser giftParser = new ProductParser();
                List<Questionnaire> quests = giftParser.parse(recosJsonResult);
                if (quests != null && quests.size() > 0) {
                    for (Questionnaire quest : quests) {
                        if ((2 != quest.getRank() && quest.getVotedCount() >= 1) || quest.isMultiChoice()) {
                            // Every kept recommended gift is flagged anonymous. The size check
                            // runs after each add, so at most five are kept: the fifth add brings
                            // the size to 5, which exceeds 4 and stops the loop.
                            quest.setAnonymous(true);
                            gifts.add(quest);
                            if (gifts.size() > 4) break;
                        }
                    }
                }
            }
        }

        List<Questionnaire> results = new ArrayList<Questionnaire>();
        results.addAll(activities);
        results.addAll(gifts);

        if (gids.contains(",")) {
            onGiftsLoaded(results, isMerging);
            // Counts are refreshed after the subclass callback, and on every multi-id response,
            // whether or not it is merging.
            updateGiftCounts(gids, activities, gifts);
        } else {
            int gid = -1;
            if (!TextUtils.isEmpty(gids))
                gid = Integer.parseInt(gids.trim());
            // This fallback path is used when the id matches neither a cached game nor a
            // recommended game. Items can then match only on the numeric id or on this path.
            String path = "yxd";
            GameRecord gameRecord = GameManager.getInstance().getGameById(gid);
            if (gameRecord != null) {
                path = gameRecord.getGameInfo().getPath();
            } else {
                gameRecord = GameManager.getInstance().findRecommendedGame(gid);
                if (gameRecord != null) {
                    path = gameRecord.getGameInfo().getPath();
                }
            }
            // Activities and gifts are filtered separately, so the activities still come first in
            // the final list.
            List<Questionnaire> activityResults = new ArrayList<Questionnaire>();
            for (Questionnaire quest : activities) {
                if (gid == quest.getCount() || path.equals(quest.getPicUrl())) {
                    activityResults.add(quest);
                }
            }
            List<Questionnaire> giftResults = new ArrayList<Questionnaire>();
            for (Questionnaire quest : gifts) {
                if (gid == quest.getCount() || path.equals(quest.getPicUrl())) {
                    giftResults.add(quest);
                }
            }

            results.clear();
            results.addAll(activityResults);
            results.addAll(giftResults);
            onGiftsLoaded(results, isMerging);
        }
    }
}
