/*
 * Keeps a per-user index of game records, held in two maps (by package path and by id) and
 * persisted through GameDao. Records come from the "match_games" server search and the local app
 * cache, and `getInstance` reloads them whenever the current user id changes. Recommended games
 * come from "recommendgame" with a file cache fallback, are kept in a separate list and pad the
 * visible list up to MIN_COUNT. Removal marks a record cancelled, and some removals are also
 * reported to the server. The `loading` flag, set while a network fetch runs, makes the
 * visible-list and count queries return empty results.
 */
package com.privara.module.game2;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.privara.App;
import com.privara.game.state.Attachment;
import com.privara.game.state.GameRecord;
import com.privara.game.state.PointsInfo;
import com.privara.game.state.TransferState;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.Params;
import com.privara.libs.network.CacheUtils;
import com.privara.libs.utils.AppUtils;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameManager {
	/**
	 * Created eagerly; callers reach it only through getInstance, which first syncs the user id.
	 */
	private static final GameManager instance = new GameManager();
	public static final String PACKAGE_NAME = "com.privara.mygameinited";
	/**
	 * Both indexes always receive the same records; each put or remove below updates both, and
	 * most also write through gameStore.
	 */
	private GameDao gameStore = null;
	private Map<String, GameRecord> gamesByPackage = null;
	private SparseArray<GameRecord> gamesById = null;
	/**
	 * The MIN_VALUE starting value means the first setUserId call with any real uid builds the
	 * store and loads records.
	 */
	private int userId = Integer.MIN_VALUE;
	/**
	 * Highest retry count among all indexed records, cancelled ones included, as of the last
	 * getVisibleGames run that was not blocked by loading.
	 */
	private int maxRank = 0;
	private OnDataChangeListener listener = null;
	/**
	 * True while searchGames or fetchRecommendedGames runs; while it is set, getVisibleGames
	 * returns an empty list and countVisibleGames returns 0.
	 */
	private boolean loading = false;
	private List<GameRecord> recommendedGames = null;
	public static final int MIN_COUNT = 4;
	private GameRecord currentGame;
	
	
	public interface OnDataChangeListener{
		public void onDataChanged();
	}
	
	private GameManager(){

	}
	
	/**
	 * Every call compares the current uid, so switching users rebuilds the DAO and reloads the
	 * indexes on the calling thread before the instance is returned.
	 */
	public static GameManager getInstance(){
		GameManager.instance.setUserId(UserCenter.getCurrentUid());
		return GameManager.instance;
	}
	
	/**
	 * Each result becomes an Attachment (gid as type, name as path, icon as label), with the gid
	 * also copied into the TransferState status and the PointsInfo coins. Each result is then
	 * passed to addGame, and the list of attachments is returned. A failure is caught and printed,
	 * so the caller gets whatever was parsed before it.
	 */
	private List<Attachment> searchGames(final int uid,final String gnames, final String gids){
		loading = true;
		Params params= Params.optain();
		if(uid > 0)
			params.add("uid",uid);
		// Names take precedence: when both names and ids are given, the ids are not sent.
		if(!TextUtils.isEmpty(gnames))
			params.add("gname", gnames);
		else if(!TextUtils.isEmpty(gids))
			params.add("gameId", gids);
		
		List<Attachment> items = new ArrayList<Attachment> ();
		
		try {
			String resp = HRequest.create("match_games").setParams(params).send().getResp();
			JSONObject root = new JSONObject(resp);
			if(root.has("result") &&  0 == root.getInt("errorCode")){
				JSONArray resultArr = root.getJSONArray("result");
				AppUtils appUtils = AppUtils.getIntance();
				for(int i =0 ; i< resultArr.length(); ++i){
					JSONObject oneItem = resultArr.getJSONObject(i);
					final int gid = oneItem.getInt("gid");
					final String gname = oneItem.getString("gname");
					// Same exclusion rule as in fetchRecommendedGames: a fixed name substring or
					// gid 3396.
					if(gname.contains("游戏多") || gid == 3396){
						continue;
					}
					Attachment a = new Attachment();
					TransferState t = new TransferState();
					PointsInfo p = new PointsInfo();
					p.setCoins(gid);
					t.setStatus(gid);
					a.setType(gid);
					a.setPath(oneItem.getString("gname"));
					a.setLabel(oneItem.getString("ico"));
					String pkgName = appUtils.getPackName(a.getPath());
					// When no installed package resolves for the name, the record is flagged
					// autoResume and gets no thumbnail.
					if(TextUtils.isEmpty(pkgName)){
						t.setAutoResume(true);
					}else{
						t.setAutoResume(false);
						a.setThumbnail(pkgName);
					}
					items.add(a);
					GameRecord record = new GameRecord();
					record.setGameInfo(a);
					record.setActivityInfo(t);
					record.setGiftInfo(p);
					this.addGame(record);
				}
				
				// For a name search, one cache entry is written per requested name, holding the
				// indexed gid or -1. For example, "a|b" where only "a" matched gives (gidA,"a")
				// and (-1,"b").
				if(!TextUtils.isEmpty(gnames)){
					// `split` takes a regex, so the pipe must be escaped to split on a literal
					// "|".
					String[] parts =  gnames.split("\\|");
					List<LocalAppCache.AppEntry> entries = new ArrayList<LocalAppCache.AppEntry>();
					for(String packageName : parts){
						GameRecord r = this.getGameByPackage(packageName);
						if(r!= null ){
							entries.add(new LocalAppCache.AppEntry(r.getGameInfo().getType(),packageName));
						}else{
							entries.add(new LocalAppCache.AppEntry(-1,packageName));
						}
					}
					LocalAppCache cache = new LocalAppCache();
					cache.saveApps(entries);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loading = false;
		return items;
	}
	
	/**
	 * Only a changed uid does work. The maps are created once and reused, because
	 * refreshLocalGames clears them before reloading.
	 */
	private synchronized void setUserId(int uid){
		if(userId != uid){
			userId = uid;
			gameStore = new GameDao(uid,App.getContext());
			if(null == gamesByPackage)
				gamesByPackage = new HashMap<String,GameRecord>();
			if(null ==  gamesById)
				gamesById = new SparseArray<GameRecord>();
			refreshLocalGames();
		}
	}
	
	/**
	 * Searches by the names the cache joins; when there are none, no request is made.
	 */
	private void loadGuideGames(int uid){
		LocalAppCache cache = new LocalAppCache();
		cache.reload();
		String guideNames= cache.joinUnknownNames();
		if(!TextUtils.isEmpty(guideNames)){
			this.searchGames(uid, guideNames, null);
		}
	}
	
	/**
	 * The first record per path wins. A later duplicate only flips the stored record out of
	 * autoResume (and uncancels it) once its package is installed, then persists just its
	 * TransferState.
	 */
	private synchronized void addGame(GameRecord r){
		String packageName = r.getGameInfo().getPath();
		int gid = r.getGameInfo().getType();
		if(!gamesByPackage.containsKey(packageName)){
			gamesByPackage.put(packageName, r);
			gamesById.put(gid, r);
			gameStore.saveEntry(r);
		}else{
			GameRecord rd = this.gamesByPackage.get(packageName);
			if(rd.getActivityInfo().isAutoResume() && AppUtils.getIntance().hasInstalled(packageName)){
				rd.getActivityInfo().setAutoResume(false);
				rd.getActivityInfo().setCancelled(false);
				gameStore.updateOps(rd.getActivityInfo());
			}
		}
	}
	
	/**
	 * A negative uid returns an empty list without a request. A uid of 0 still sends a request,
	 * only without the uid parameter.
	 */
	private List<Attachment> queryGames(int uid){
		List<Attachment> items = new ArrayList<Attachment>();
		if(uid < 0)
			return items;
		return searchGames(uid,null, null);
	}

	
	/**
	 * Reloads from the store. A non-cancelled, non-autoResume record whose package is no longer
	 * installed is marked cancelled and autoResume, then saved in one batch. Cancelled records are
	 * still indexed so they can be looked up.
	 */
	private void refreshLocalGames(){
		gamesByPackage.clear();
		gamesById.clear();
		
		AppUtils appUtils = AppUtils.getIntance();
		appUtils.updateLocalApps();
		List<GameRecord> items = gameStore.queryAll();
		List<GameRecord> readyUpdateItems = new ArrayList<GameRecord>();
		if(items.size() > 0){
			for(GameRecord item: items){
				final TransferState ops = item.getActivityInfo();
				if(!ops.isCancelled()){
					String pkgName = item.getGameInfo().getPath();
					if(!ops.isAutoResume()  && !appUtils.hasInstalled(pkgName)){
						ops.setCancelled(true);
						ops.setAutoResume(true);
						readyUpdateItems.add(item);
					}
				}
				gamesByPackage.put(item.getGameInfo().getPath(), item);
				gamesById.put(item.getGameInfo().getType(), item);
			}
			if(readyUpdateItems.size() > 0){
				this.saveGames(readyUpdateItems);
			}
		}
	}
	
	/**
	 * Both fetches run network searches before any count is compared. With a user, 5 installed
	 * gives false and 13 gives true. Below MIN_COUNT the sum is used, so 3 installed plus 10
	 * remote (13) gives true. Without a user, only the installed count is checked against 12.
	 */
	private boolean needsMoreGames(){
		int installedCount = fetchLocalGames().size();
		if(this.userId > 0){
			int remoteCount = queryGames(this.userId).size();
			if(installedCount >= MIN_COUNT){
				if(installedCount <= 12)
					return false;
				else
					return true;
			}
			
			if(installedCount + remoteCount <= 12){
				return false;
			}else
				return true;
		}
		if(installedCount <= 12)
			return false;
		
		return true;
	}
	
	/**
	 * Returns an empty list without a request when the cache has neither names nor gids. Otherwise
	 * it searches with uid -1, so no uid parameter is sent.
	 */
	private List<Attachment> fetchLocalGames(){
		LocalAppCache cache = new LocalAppCache();
		cache.reload();
		String names = cache.joinUnknownNames();
		String gids = cache.joinGids();
		if(TextUtils.isEmpty(names) && TextUtils.isEmpty(gids)){
			return new ArrayList<Attachment>();
		}
		
		return searchGames(-1,names,gids);
	}
	
	private List<GameRecord> fetchRecommendedGames(){
		loading = true;
		Params params= Params.optain();
		// These params only build the cache-file key; the request adds the same "type" parameter
		// itself.
		params.add("type","ah");
		try{
			CacheUtils cacheUtils = CacheUtils.getInstance();
			
			String resp = null;
			JSONObject root = null;
			try{
				resp = HRequest.create("recommendgame").addParam("type","ah").send().getResp();
				root = new JSONObject(resp);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Fall back to the cached response when the request fails
			if(null != root){
				// A successful response overwrites the cached copy under a key of "recommendgame"
				// plus the params text.
				cacheUtils.writeStrToFile(root.toString(), "recommendgame" + params.toString());
			}else{
				resp = cacheUtils.readStrFromFile("recommendgame" + params.toString());
				if(!TextUtils.isEmpty(resp))
					root = new JSONObject(resp);
			}
			
			// A non-zero errorCode skips the parsing and falls through to the null return.
			if(root.has("result") &&  0 == root.getInt("errorCode")){
				List<GameRecord> items = new ArrayList<GameRecord>();
				AppUtils appUtils = AppUtils.getIntance();
				JSONArray resultArr = root.getJSONArray("result");
				int itemCnt = resultArr.length();
				for(int i =0 ; i < resultArr.length() && i <itemCnt; ++i){
					JSONObject oneItem = resultArr.getJSONObject(i);
					int gid = oneItem.getInt("gid");
					
					String gameName = oneItem.getString("title");
					// Games whose title resolves to an installed package are skipped, so the list
					// only offers games not already on the device.
					if(appUtils.getPackName(gameName) != null || gameName.contains("游戏多") || gid == 3396){
						continue;
					}
					
					GameRecord r = new GameRecord();
					Attachment a = new Attachment();
					a.setMimeType(oneItem.getString("downurl"));
					a.setType(gid);
					a.setPath(gameName);
					a.setLabel(oneItem.getString("img"));
					TransferState t = new TransferState();
					t.setStatus(gid);
					// Recommended records are flagged autoResume and failed. removeGames skips
					// failed records, and these records are not added to the indexes here.
					t.setAutoResume(true);
					t.setFailed(true);
					PointsInfo p = new PointsInfo();
					p.setCoins(gid);
					r.setGameInfo(a);
					r.setActivityInfo(t);
					r.setGiftInfo(p);
					items.add(r);
				}
				loading = false;
				return items;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		loading = false;
		return null;
	}
	
	/**
	 * Returns null until getRecommendedGames has loaded the list.
	 */
	public GameRecord findRecommendedGame(int gid){
		if(this.recommendedGames != null && this.recommendedGames.size() > 0 ){
			for(GameRecord r : recommendedGames){
				if(r.getGameInfo().getType() == gid){
					return r;
				}
			}
		}
		return null;
	}
	
	/**
	 * An autoResume record is removed from the server, and the indexes and store are cleared only
	 * in onSuccess; on failure it stays indexed but cancelled. Any other record just has its
	 * cancelled state persisted.
	 */
	public void removeGame(final GameRecord g){
		final TransferState ops = g.getActivityInfo();
		ops.setCancelled(true);
		if(ops.isAutoResume()){
			RemoveMyGameScheduler scheduler = new RemoveMyGameScheduler(){

				@Override
				protected void onSuccess() {
					String path = g.getGameInfo().getPath();
					int gid = g.getGameInfo().getType();
					gamesByPackage.remove(path);
					gamesById.remove(gid);
					gameStore.deleteGame(gid);
				}

				@Override
				protected void onFailed(int errCode, String errMsg) {
				}
			};
			// The status holds the gid (set in searchGames), so the gid is what gets sent.
			scheduler.removeGames(UserCenter.getCurrentUid(), "" + ops.getStatus() );
			
		}else
			gameStore.updateOps(ops);
	}
	
	public void setListener(OnDataChangeListener listener){
		this.listener= listener;
	}
	
	/**
	 * Failed (recommended) records are skipped. AutoResume records are dropped from the indexes
	 * and store at once, and their ids are sent in one server call as "12,34," with a trailing
	 * comma; the result is ignored.
	 */
	public void removeGames(final List<GameRecord> records){
		if(records!= null && records.size() > 0){
			StringBuilder sb = new StringBuilder();
			for(GameRecord g : records){
				if(g.getActivityInfo().isFailed()){
					continue;
				}
				final TransferState ops = g.getActivityInfo();
				ops.setCancelled(true);
				if (!ops.isAutoResume()) {
					gameStore.updateOps(ops);
				}else{
					sb.append(ops.getStatus()).append(",");
					String path = g.getGameInfo().getPath();
					int gid = g.getGameInfo().getType();
					gamesByPackage.remove(path);
					gamesById.remove(gid);
					gameStore.deleteGame(gid);
				}
			}
			if(sb.length() > 0){
				RemoveMyGameScheduler scheduler = new RemoveMyGameScheduler(){

					@Override
					protected void onSuccess() {
						
					}

					@Override
					protected void onFailed(int errCode, String errMsg) {
					}
					
				};
				scheduler.removeGames(UserCenter.getCurrentUid(), sb.toString());
			}
		}
	}
	
	/**
	 * Does not trigger a fetch, so it is false before recommendations load. A package that is
	 * already indexed is never reported as recommended.
	 */
	public boolean isRecommendedPackage(final String packageName){
		if(TextUtils.isEmpty(packageName))
			return false;
		if(recommendedGames != null && recommendedGames.size() > 0){
			if(this.getGameByPackage(packageName) != null ){
				return false;
			}
			for(GameRecord r : recommendedGames){
				if(packageName.equals(r.getGameInfo().getPath())){
					return true;
				}
			}
		}
		return false;
	}
	
	public GameRecord getGameById(int gid){
		return gamesById.get(gid);
	}
		
	
	public GameRecord getGameByPackage(final String packageName){
		return gamesByPackage.get(packageName);
	}
	
	/**
	 * With no visible games, the cached recommended list itself (possibly null) is returned. With
	 * some, recommendations sharing a path are dropped and the rest are appended until MIN_COUNT:
	 * 2 visible plus 5 recommended with one match appends 2.
	 */
	public List<GameRecord> getMergedGames(){
		List<GameRecord> retList = getVisibleGames();
		if(retList == null || retList.size() < MIN_COUNT){
			List<GameRecord> recommends = getRecommendedGames();
			if(retList == null || retList.size() == 0){
				retList = recommends;
			}else{
				if(recommends != null){
					for(GameRecord rd : retList){
						for(int i=0; i< recommends.size();++i){
							GameRecord r = recommends.get(i);
							if(rd.getGameInfo().getPath().equals(r.getGameInfo().getPath())){
								// `recommends` is the cached recommendedGames list itself, so this
								// removal also shrinks that cache.
								recommends.remove(r);
								// Steps back so the element shifted into slot i is also compared.
								--i;
							}
						}
					}
					for(GameRecord r : recommends){
						retList.add(r);
						if(retList.size() >= MIN_COUNT){
							break;
						}
					}
				}
			}
		}
		
		return retList;
	}
	
	/**
	 * Only the TransferState is persisted here, whereas putGames saves whole entries.
	 */
	public void putGame(final GameRecord r){
		String path = r.getGameInfo().getPath();
		int gid = r.getGameInfo().getType();
		gamesByPackage.put(path, r);
		gamesById.put(gid, r);
		gameStore.updateOps(r.getActivityInfo());
	}
	
	public void putGames(final List<GameRecord> records){
		if(records != null && records.size() > 0){
			for(GameRecord r : records){
				String path = r.getGameInfo().getPath();
				int gid = r.getGameInfo().getType();
				gamesByPackage.put(path, r);
				gamesById.put(gid, r);
			}
			gameStore.saveEntries(records);
		}
	}
	
	/**
	 * The list is rebuilt on each call. maxRank is reset and recomputed only when not loading, so
	 * during a load it keeps its previous value.
	 */
	public synchronized List<GameRecord> getVisibleGames(){
		List<GameRecord> games = new ArrayList<GameRecord>();
		try{
			if(!loading){
				maxRank = 0;
				for(String path : gamesByPackage.keySet()){
					GameRecord r = gamesByPackage.get(path);
					if (!r.getActivityInfo().isCancelled() ){
						games.add(r);
					}
					if(r.getActivityInfo().getRetryCount() > this.maxRank)
						maxRank = r.getActivityInfo().getRetryCount();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return games;
	}
	
	public void setCurrentGame(GameRecord r){
		this.currentGame = r;
	}
	
	/**
	 * A positive cached gid searches by id, otherwise by package name. The result goes through
	 * addGame, and the listener is then notified on the main thread even if the search failed.
	 */
	public void openGame(final String packageName){
		LocalAppCache cache = new LocalAppCache();
		cache.reload();
		final int gid = cache.getGid(packageName);
		
		Thread thread = new Thread(){
			public void run(){
				if(gid > 0){
					searchGames(userId,null,"" + gid);
				}else{
					searchGames(userId,packageName,null);
				}
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						if(listener != null){
							listener.onDataChanged();
						}
					}
					
				});
			}
			
		};
		thread.start();
	}
	
	/**
	 * Reindexes the records but persists only their TransferState objects.
	 */
	public void saveGames(List<GameRecord> updatingGames) {
		if (updatingGames != null && updatingGames.size() > 0) {
			List<TransferState> opList = new ArrayList<TransferState>();
			for (GameRecord r : updatingGames) {
				String path = r.getGameInfo().getPath();
				int gid = r.getGameInfo().getType();
				gamesByPackage.put(path, r);
				gamesById.put(gid, r);
				opList.add(r.getActivityInfo());
			}
			gameStore.saveOpsList(opList);
		}
	}
	
	public int getMaxRank(){
		return this.maxRank;
	}
	
	/**
	 * Unknown or already-cancelled packages are ignored. Otherwise the record is cancelled and set
	 * to autoResume, persisted, and the listener is notified synchronously on the calling thread.
	 */
	public void markInstalled(final String packageName){
		if(gamesByPackage.containsKey(packageName)){
			GameRecord r = gamesByPackage.get(packageName);
			if(r.getActivityInfo().isCancelled())
				return;
			r.getActivityInfo().setCancelled(true);
			r.getActivityInfo().setAutoResume(true);
			gameStore.updateOps(r.getActivityInfo());
			if(listener != null)
				listener.onDataChanged();
		}
	}
	
	/**
	 * Reindexes the records but persists only their PointsInfo objects.
	 */
	public void updateGames(final List<GameRecord> games){
		if(games!= null && games.size() > 0){
			List<PointsInfo> infos = new ArrayList<PointsInfo>();
			for(GameRecord r: games){
				String packageName = r.getGameInfo().getPath();
				int gid = r.getGameInfo().getType();
				gamesByPackage.put(packageName, r);
				gamesById.put(gid, r);
				infos.add(r.getGiftInfo());
			}
			gameStore.saveBenefits(infos);
		}
	}
	
	/**
	 * Counts records that are not cancelled; returns 0 while loading or on an exception.
	 */
	public synchronized int countVisibleGames(){
		if(!loading){
			try{
				int count = 0;
				for(String pn : gamesByPackage.keySet()){
					GameRecord r = gamesByPackage.get(pn);
					
					if(!r.getActivityInfo().isCancelled()){
						++count;
					}
				}
				return count;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Built from the merged list, so it may fetch recommendations. Each id ends with a comma, for
	 * example "7,9,"; returns null when the merged list is null.
	 */
	public String getIdsCsv(){
		StringBuilder sb = new StringBuilder();
		List<GameRecord> records = getMergedGames();
		if(records != null){
			for(GameRecord r : records){
				if(!r.getActivityInfo().isCancelled()){
					sb.append(r.getGameInfo().getType()).append(",");
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Same as getIdsCsv but with package paths, for example "a,b,".
	 */
	public String getPackagesCsv(){
		StringBuilder sb = new StringBuilder();
		List<GameRecord> records = getMergedGames();
		if(records != null){
			for(GameRecord r : records){
				if(!r.getActivityInfo().isCancelled()){
					sb.append(r.getGameInfo().getPath()).append(",");
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * The flag is kept per user. Once markGuideStarted has run, guide games are loaded and false
	 * is returned; otherwise needsMoreGames decides.
	 */
	public boolean refreshAndCheckMore(){
		SharedPreferences prefs = PrefsManager.getRecordsPrefs();
		boolean isGuideGame = prefs.getBoolean("bGuideStart"+this.userId, false);
		this.refreshLocalGames();
		if(isGuideGame){
			this.loadGuideGames(this.userId);
			return false;
		}else{
			return this.needsMoreGames();
		}
	}
	
	public void markGuideStarted(){
		SharedPreferences prefs = PrefsManager.getRecordsPrefs();
		Editor editor = prefs.edit();
		editor.putBoolean("bGuideStart"+this.userId, true);
		// `commit` writes synchronously, so the flag is stored before this method returns.
		editor.commit();
	}
	
	/**
	 * A failed fetch returns null, which leaves the field null, so the next call tries the fetch
	 * again.
	 */
	public List<GameRecord> getRecommendedGames(){
		if(this.recommendedGames == null){
			this.recommendedGames = this.fetchRecommendedGames();
		}
		return this.recommendedGames;
	}

	public GameRecord getCurrentGame() {
		return this.currentGame;
	}
	
}
