/*
 * Requests the "gameshowheader" endpoint for one game id and fills a fresh Game from the response.
 * requestGameHeader creates that Game in the shared field before sending. parse then delegates to
 * parseGame, which writes into the same object, so parsing relies on a prior request.
 */
package com.privara.module.game.detail;

import com.privara.game.state.Game;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏简题详情
 */
public abstract class GameHeaderScheduler extends NetworkSingleScheduler {

    private Game game = null;

    /**
     * Only "download", "packagename" and the "advtype" block are optional. Every other key is read
     * with a throwing getter, so a missing one raises JSONException.
     */
    protected Game parseGame(JSONObject obj) throws JSONException {
        game.setTitle(obj.getString("title"));
        game.setTags(obj.getString("updatetime"));
        game.setSize(obj.getString("version"));
        game.setDeveloper(obj.getString("size"));
        game.setRatingWeight(obj.getDouble("score"));
        game.setIconUrl(obj.getString("img"));
        game.setDescription(obj.getString("gametype"));
        game.setPlayCount(obj.getInt("downcount"));
        game.setCommentCount(obj.getInt("commentcount"));
        game.setLanguage(obj.getString("tname"));
        if (obj.has("download")) {
            game.setCategory(obj.getString("download"));
        }
        // favs is an int flag: exactly 1 gives true, and any other value gives false.
        game.setVideoAvailable(obj.getInt("favs") == 1);
        if (obj.has("packagename")) {
            game.setThumbnailUrl(obj.getString("packagename"));
        }
        // The four advert fields are set only when advtype is present and equals 1. Otherwise they
        // keep their previous values.
        if (obj.has("advtype") && obj.getInt("advtype") == 1) {
            game.setEnabled(true);
            game.setPublisher(obj.getString("advid"));
            game.setLevel(obj.getInt("location"));
            game.setExtra(obj.getString("downurl"));
        }
        return game;
    }

    public void requestGameHeader(int gid, int entry, int uid) {
        game = new Game(gid);
        HRequest request = HRequest.create("gameshowheader");
        request.addParam("entry", entry)
                .addParam("gid", gid)
                .addParam("uid", uid > 0 ? uid : "");
        sendRequest(request);
    }

    @Override
    protected Object parse(JSONObject obj) throws JSONException {
        return parseGame(obj);
    }
}
