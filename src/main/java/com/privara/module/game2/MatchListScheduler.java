/*
 * Sends a match_games request and turns the JSON result array into GameStatus entries, passing a
 * non-empty list to onSuccess. requestMatch records whether the search used a game id, which
 * isSearchByGameId reports.
 */
package com.privara.module.game2;

import android.text.TextUtils;

import com.privara.game.state.GameStatus;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.Params;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.libs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于抓取游戏列表, 列表中的每项游戏包含了礼包、活动、工具等信息
 */
public abstract class MatchListScheduler extends NetworkListScheduler<GameStatus> {
	private boolean searchByGameId = false;
	
	/**
	 * gameName takes priority over gameId when both are given, and uid is sent only when positive.
	 * If both are empty, no search key is sent and searchByGameId keeps its previous value.
	 */
	public void requestMatch(int uid, String gameName, String gameId) {
		Params params = Params.optain();
		if (uid > 0)  params.add("uid", uid);
		if (!TextUtils.isEmpty(gameName)) {
			params.add("gname", gameName);
			searchByGameId = false;
		} else if (!TextUtils.isEmpty(gameId)) {
			params.add("gameId", gameId);
			searchByGameId = true;
		}
		sendRequest(HRequest.create("match_games").setParams(params));
	}
	
	public boolean isSearchByGameId() {
		return searchByGameId;
	}

	@Override
	protected void onFailed(int errorCode, String errorMsg) {
	}

	@Override
	protected void parse(JSONObject json, boolean fromCache) throws JSONException {
		JSONArray result = json.getJSONArray("result");
		long duration = System.currentTimeMillis();
		List<GameStatus> games = new ArrayList<GameStatus>();
		AppUtils appUtils = AppUtils.getIntance();
		for (int i = 0; i < result.length(); i++) {
			JSONObject obj = result.getJSONObject(i);
			int gid = obj.getInt("gid");
			// Entries whose gname equals this literal are dropped unless their gid is 3396.
			if (!obj.getString("gname").equals("游戏多") || gid == 3396) {
				GameStatus entry = new GameStatus();
				entry.setGameId(gid);
				entry.setGameName(obj.getString("gname"));
				entry.setGameDesc(obj.getString("ico"));
				entry.setCount(obj.getInt("count"));
				entry.setHasInfo(obj.getBoolean("has_info"));
				entry.setHasGift(obj.getBoolean("has_gift"));
				entry.setHasTool(obj.getBoolean("has_tool"));
				entry.setHasActs(obj.getBoolean("has_activity"));
				String packName = appUtils.getPackName(entry.getGameName());
				if(packName != null){
					entry.setPackName(packName);
					entry.setHasUpdate(false);
				}else{
					entry.setHasUpdate(true);
				}
				// duration starts at the current time and rises by one for each kept entry, so
				// three entries get t, t+1 and t+2 in list order.
				entry.setDuration(duration++);
				games.add(entry);
			}
		}
		// An empty list, including one where every entry was filtered out, goes to onFailed with
		// code 0, which this class leaves empty.
		if (games.size() > 0) {
			onSuccess(games, false, fromCache);
		} else {
			onFailed(0, "数据获取失败");
		}
	}

}
