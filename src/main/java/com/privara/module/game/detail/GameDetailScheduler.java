/*
 * Requests the "gameshow" endpoint for one game and fills a Game object from the single JSON
 * response. Each request method stores the target Game in the shared field before sending. The
 * base class's parse hook hands the response to parseGame, which writes into that same stored
 * object and returns it. A request must therefore come before any parsing, and a second request
 * made before the first response arrives replaces the object that response would fill.
 */
package com.privara.module.game.detail;

import android.text.TextUtils;

import com.privara.game.state.Game;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏详情
 */
public abstract class GameDetailScheduler extends NetworkSingleScheduler {

    /**
     * Target of the most recent request. It is null until requestGameShow or requestGameShowWith
     * runs, so parseGame depends on one of them being called first.
     */
    private Game game = null;

    /**
     * Mutates and returns the stored game rather than building a new one. A missing required key
     * throws JSONException out to the caller.
     */
    protected Game parseGame(JSONObject obj) throws JSONException {
        int i = 0;
        JSONArray array = obj.getJSONArray("images");
        int len = array.length();
        // An empty "images" array leaves the game's previous tag list untouched instead of
        // clearing it.
        if (len > 0) {
            List<String> imageUrls = new ArrayList<String>();
            for (i = 0; i < len; i++) {
                JSONObject ob = array.getJSONObject(i);
                imageUrls.add(ob.getString("img"));
            }
            game.setTagList(imageUrls);
        }

        game.setVersion(obj.getString("appraise"));
        game.setDescription(obj.getString("gametype"));
        game.setDeveloper(obj.getString("size"));
        game.setUpdateTime(obj.getString("developer"));
        game.setReleaseDate(obj.getString("platform"));
        game.setSize(obj.getString("version"));

        JSONObject scoreObject = obj.getJSONObject("score");
        String score = scoreObject.getString("score");
        // The score arrives as a string, and both empty text and the literal text "null" count as
        // absent. For example, "8.5" sets the weight to 8.5 and guide availability to true, while
        // "null" sets availability to false and leaves the weight unchanged.
        if (!TextUtils.isEmpty(score) && !score.equals("null")) {
            game.setGuideAvailable(true);
            game.setRatingWeight(Double.parseDouble(score));
        } else {
            game.setGuideAvailable(false);
        }
        game.setPlayTimes(scoreObject.getInt("count"));

        JSONArray likeArray = obj.getJSONArray("likes");
        List<Game> likeGames = new ArrayList<Game>();
        // Each entry becomes a new Game holding only an id, title and icon. The resulting list
        // replaces the children even when it is empty.
        for (i = 0, len = likeArray.length(); i < len; i++) {
            JSONObject ob = likeArray.getJSONObject(i);
            Game g = new Game(ob.getInt("gid"));
            g.setTitle(ob.getString("title"));
            g.setIconUrl(ob.getString("img"));
            likeGames.add(g);
        }
        game.setChildren(likeGames);
        // When "title" is present, "img" must also be present or getString throws.
        if (obj.has("title")) {
            game.setTitle(obj.getString("title"));
            game.setIconUrl(obj.getString("img"));
        }
        if (obj.has("download")) {
            game.setCategory(obj.getString("download"));
        }
        if (obj.has("packagename")) {
            game.setThumbnailUrl(obj.getString("packagename"));
        }

        return game;
    }

    public void requestGameShow(int type, int uid) {
        // The type argument becomes the Game id, which is then sent as "gid".
        game = new Game(type);
        HRequest request = HRequest.create("gameshow");
        request.addParam("uid", uid)
                .addParam("gid", game.getGameId());
        sendRequest(request);
    }

    /**
     * 请求指定游戏对象的信息
     */
    public void requestGameShowWith(Game g, int uid) {
        // Keeps the caller's own instance, so the caller sees the parsed fields in place.
        this.game = g;
        HRequest request = HRequest.create("gameshow");
        request.addParam("uid", uid)
                .addParam("gid", game.getGameId());
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject obj) throws JSONException {
        return parseGame(obj);
    }
}
