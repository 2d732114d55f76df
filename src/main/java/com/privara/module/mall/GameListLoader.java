/*
 * Fetches mall benefits, prize tasks and, in the merging variant, recommended products for one or
 * more game ids, then delivers a filtered list to a subclass through onGamesLoaded. Both load
 * overloads store the requested ids in gids and send several requests together. onResponse reads
 * each request's result under the key given by its setFieldName. It then uses gids to choose
 * between two paths. When gids holds several comma-separated ids, it returns every item and also
 * refreshes each cached game's task count. With a single id, it returns only the items whose page
 * index matches that id.
 */
package com.privara.module.mall;

import android.text.TextUtils;

import com.privara.config.AppConstants;
import com.privara.model2.Config;
import com.privara.game.state.GameRecord;
import com.privara.game.state.PointsInfo;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkMixScheduler;
import com.privara.module.game2.GameManager;
import com.privara.parser.feed.ProductCategoryParser;
import com.privara.parser.feed.ProductSummaryParser;
import com.privara.parser.task.PrizeParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameListLoader extends NetworkMixScheduler{

    /**
     * Written by each load call and read by onResponse to choose between the multi-game and the
     * single-game path, so a load must run before its response arrives.
     */
    private String gids;

    /**
     * Recounts, for every merged game, how many benefits and tasks have a page index equal to the
     * game's type. Example: type 7, with two benefits and one task on page 7, gives 3. Any changed
     * count is written into the game's PointsInfo. Only changed games whose activity info is not
     * enabled are passed to updateGames, and that call is skipped when there are none.
     */
    private void updateCounts(List<Config> mybenefits, List<Config> mytasks) {
        GameManager gm = GameManager.getInstance();
        List<GameRecord> games = gm.getMergedGames();
        List<GameRecord> results = new ArrayList<GameRecord>();
        for (GameRecord gameRecord: games) {
            int gid = gameRecord.getGameInfo().getType();
            int count = 0;
            for (Config benefit : mybenefits) {
                if (gid == benefit.getPageIndex()) ++count;
            }
            for (Config task : mytasks) {
                if (gid == task.getPageIndex()) ++count;
            }

            PointsInfo pi = gameRecord.getGiftInfo();
            if (count != pi.getTaskCoins()) {
                if (!gameRecord.getActivityInfo().isEnabled()) {
                    results.add(gameRecord);
                }
                pi.setTaskCoins(count);
            }
        }

        if (results.size() > 0) {
            gm.updateGames(results);
        }
    }

    public void load(int userType, int gid) {
        // A single numeric id becomes the gids string, so onResponse always takes its single-game
        // branch for this overload.
        gids = gid + "";
        HRequest mallRequest = HRequest.create("module_mall/product/query_product").setHost(AppConstants.getMallHost()).addParam("pageIndex", 1).addParam("pageSize", 20).addParam("isOnshelf", true).addParam("productType", "0,1,3,4").addParam("isActive", true).addParam("gids", gids).setFieldName("mybenefits");
        HRequest taskRequest = HRequest.create("prize/query_prize_list_by_gid").setHost(AppConstants.getPrizeHost()).addParam("gids", gids).setFieldName("mytasks");
        // The userType argument is sent as the uid parameter, and only when it is positive.
        // Otherwise the task query has no user.
        if (userType > 0) {
            taskRequest.addParam("uid", userType);
        }

        sendRequest(mallRequest, taskRequest);
    }

    /**
     * Unlike the single-id overload, this one also requests recommended products. It accepts a
     * comma-separated id list.
     */
    public void load(int userType, String gids, boolean isMerging) {
        this.gids = gids;
        HRequest recommendRequest = HRequest.create("module_mall/product/recommend").setHost(AppConstants.getMallHost()).addParam("isOnshelf", true).addParam("isActive", true).addParam("location", "index_location").setFieldName("recommends");
        HRequest mallRequest = HRequest.create("module_mall/product/query_product").setHost(AppConstants.getMallHost()).addParam("pageIndex", 1).addParam("pageSize", 20).addParam("isOnshelf", true).addParam("productType", "0,1,3,4").addParam("isActive", true).addParam("gids", gids).setFieldName("mybenefits");
        HRequest taskRequest = HRequest.create("prize/query_prize_list_by_gid").setHost(AppConstants.getPrizeHost()).addParam("gids", gids).setFieldName("mytasks");
        if (userType > 0) {
            taskRequest.addParam("uid", userType);
        }
        // When the call is not merging, all three requests are given load mode 2.
        if (!isMerging) {
            recommendRequest.setLoadMode(2);
            mallRequest.setLoadMode(2);
            taskRequest.setLoadMode(2);
        }

        sendRequest(recommendRequest, mallRequest, taskRequest);
    }

    protected abstract void onGamesLoaded(List<Config> benefits, boolean isMerging);

    @Override
    protected void onResponse(JSONObject json, boolean isMerging) throws JSONException {
        List<Config> topRecommends = new ArrayList<Config>();
        List<Config> otherRecommends = new ArrayList<Config>();
        List<Config> mybenefits = new ArrayList<Config>();
        // Stays null when the response has no mytasks section and becomes an empty list when that
        // section reports an error. Both later branches use the null case to skip task handling.
        List<Config> mytasks = null;
        if (json.has("recommends")) {
            JSONObject recommendJson = json.getJSONObject("recommends");
            if (recommendJson.has("result") && recommendJson.getInt("errorCode") == 0) {
                JSONArray recommendsJsonResult = recommendJson.getJSONArray("result");
                ProductSummaryParser summaryParser = new ProductSummaryParser();
                List<Config> categories = summaryParser.parse(recommendsJsonResult);
                for (Config category : categories) {
                    // Editable recommendations are placed before benefits and tasks in the
                    // combined list, while the rest go after them.
                    if (category.isEditable()) {
                        topRecommends.add(category);
                    } else {
                        otherRecommends.add(category);
                    }
                }
            }
        }
        if (json.has("mybenefits")) {
            JSONObject mybenefitsJson = json.getJSONObject("mybenefits");
            if (mybenefitsJson.has("result") && mybenefitsJson.getInt("errorCode") == 0) {
                JSONArray mybenefitsJsonResult = mybenefitsJson.getJSONArray("result");
                ProductCategoryParser categoryParser = new ProductCategoryParser();
                List<Config> categories = categoryParser.parse(mybenefitsJsonResult);
                if (categories != null) {
                    for (Config category : categories) {
                        // Categories with a max length below 1 are dropped.
                        if (category.getMaxLength() >= 1) {
                            mybenefits.add(category);
                        }
                    }
                }
            }
        }
        if (json.has("mytasks")) {
            JSONObject mytasksJson = json.getJSONObject("mytasks");
            if (mytasksJson.has("result") && mytasksJson.getInt("errorCode") == 0) {
                JSONArray mytasksJsonResult = mytasksJson.getJSONArray("result");
                PrizeParser prizeParser = new PrizeParser();
                mytasks = prizeParser.parse(mytasksJsonResult);
            } else {
                mytasks = new ArrayList<Config>();
            }
        }

        // A comma means several ids were requested. The order is top recommendations, benefits,
        // tasks, then the remaining recommendations.
        if (gids.contains(",")) {
            List<Config> results = new ArrayList<Config>();
            results.addAll(topRecommends);
            results.addAll(mybenefits);
            if (mytasks != null) results.addAll(mytasks);
            results.addAll(otherRecommends);
            onGamesLoaded(results, isMerging);

            // Game counts are refreshed only outside merging and only when a tasks section was
            // present.
            if (!isMerging && mytasks != null) {
                updateCounts(mybenefits, mytasks);
            }
        } else {
            // In single-game mode, recommendations are never returned. If the tasks section was
            // missing, the list stays empty even when benefits arrived.
            List<Config> benefits = new ArrayList<Config>();
            if (mytasks != null) {
                int gid = -1;
                // An empty gids leaves gid at -1, so only items whose page index is -1 would
                // match. For example, gids " 12 " is trimmed and parsed to 12.
                if (!TextUtils.isEmpty(gids)) {
                    gid = Integer.parseInt(gids.trim());
                }
                for (Config b : mybenefits) {
                    if (gid == b.getPageIndex()) {
                        benefits.add(b);
                    }
                }

                for (Config task : mytasks) {
                    if (gid == task.getPageIndex()) {
                        benefits.add(task);
                    }
                }
            }

            onGamesLoaded(benefits, isMerging);
        }
    }
}
