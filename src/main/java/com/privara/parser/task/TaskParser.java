/*
 * Converts a task JSON object into an Order that carries an Attachment for game details. Line
 * tasks get task type 10, and their subtasks are parsed recursively into child orders. Other tasks
 * map taskType to a local type and read a typeCondition string holding trial-play or share
 * settings, which is stored as the payload. fillStatus then derives the status from taskStatus and
 * attendStatus, and fillPrizes builds the rewards using that status.
 */
package com.privara.parser.task;

import android.text.TextUtils;

import com.privara.libs.network.JsonParser;
import com.privara.model.ShareInfo;
import com.privara.game.order.Order;
import com.privara.game.order.Reward;
import com.privara.game.order.TrialSession;
import com.privara.model2.Config;
import com.privara.game.state.Attachment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的Task解析器
 * 
 * 
 */

public class TaskParser extends JsonParser {

	/**
	 * A null json yields null. taskId, taskName, taskIcon, gid and isLine are required and throw
	 * JSONException when missing.
	 */
	public Order parseTask(JSONObject json) throws JSONException {
		Order order = null;
		if (null != json) {
			order = new Order();

			Attachment attachment = new Attachment();
			order.setGameInfo(attachment);

			order.setName(json.getString("taskId"));
			order.setDesc(json.getString("taskName"));
			if (json.has("startTime")) {
				order.setStartDate(json.getString("startTime"));
			}
			if (json.has("endTime")) {
				order.setEndDate(json.getString("endTime"));
			}
			if (json.has("finishTime")) {
				order.setImageUrl(json.getString("finishTime"));
			}
			if (json.has("leftAttendUsers")) {
				order.setLeftCount(json.getInt("leftAttendUsers"));
			}else {
				// -1 records that leftAttendUsers was absent; case 10 in fillStatus may later
				// reset the count to 0.
				order.setLeftCount(-1);
			}
			if (json.has("nextStartTime")) {
				order.setHint(json.getString("nextStartTime"));
			}
			attachment.setLabel(json.getString("taskIcon"));
			String gid = json.getString("gid");
			// An empty gid becomes type 0, while a non-empty gid that is not numeric throws
			// NumberFormatException.
			if (TextUtils.isEmpty(gid)) {
				attachment.setType(0);
			} else {
				attachment.setType(Integer.parseInt(gid));
			}
			if (json.has("subIndex")) {
				order.setSortKey(json.getInt("subIndex"));
			}
			if (json.has("isSubTask")) {
				order.setEnabled(json.getBoolean("isSubTask"));
			}
			if (json.has("taskDesc")) {
				order.setNote(json.getString("taskDesc"));
			}
			boolean isLine = json.getBoolean("isLine");
			order.setActive(isLine);
			if (isLine) {
				if (json.has("lineType")) {
					int lineType = json.getInt("lineType");
					// lineType 3 sets continuous to false and any other value sets it to true;
					// without lineType the flag is left untouched.
					order.setContinuous(!(3 == lineType));
				}
				order.setTaskType(10);
				if (json.has("subTaskList")) {
					JSONArray subList = json.getJSONArray("subTaskList");
					List<Order> childOs = new ArrayList<Order>();
					// Each subtask goes through the full parseTask, including its own status and
					// prizes, so nested line tasks form a tree.
					for (int i = 0; i < subList.length(); i++) {
						JSONObject jsonO = subList.getJSONObject(i);
						Order child = parseTask(jsonO);
						if (null != child) {
							childOs.add(child);
						}
					}
					order.setChildren(childOs);
				}
			} else {
				int taskType = json.getInt("taskType");
				// taskType 1 maps to 13 and 3 maps to 14, while both 2 and 4 map to 15; any other
				// value leaves the task type unset.
				switch (taskType) {
				case 1:
					order.setTaskType(13);
					break;
				case 2:
					order.setTaskType(15);
					break;
				case 3:
					order.setTaskType(14);
					break;
				case 4:
					order.setTaskType(15);
					break;
				default:
					break;
				}
				if (json.has("typeCondition")) {
					String conditionStr = json.getString("typeCondition");
					// typeCondition is itself a JSON string and must parse as an object, or
					// JSONException is thrown.
					JSONObject conditionJson =new JSONObject(conditionStr);
					if (conditionJson.has("gameDownloadUrl")) {
						attachment.setMimeType(conditionJson.getString("gameDownloadUrl"));
					}
					if (conditionJson.has("gamePackageName")) {
						attachment.setThumbnail(conditionJson.getString("gamePackageName"));
					}
					if (conditionJson.has("gameName")) {
						attachment.setPath(conditionJson.getString("gameName"));
					}
					// When gid gave no positive type but a package name exists, the type becomes
					// the negated absolute hash of that name. For example, a hash of 12345 gives
					// -12345, which keeps the type non-positive.
					if (attachment.getType() <= 0
							&& !TextUtils.isEmpty(attachment.getThumbnail())) {
						attachment.setType(Math.abs(attachment.getThumbnail()
								.hashCode()) * -1); 
					}

					switch (taskType) {
					case 1:
					case 3:
						//试玩游戏参数
						TrialSession trialSession = new TrialSession();
						int totalPlayTime ;
						if (1 == taskType) {
							// trialTime is required for type 1. Blank or non-digit text counts as
							// 0 minutes, and minutes are converted to milliseconds, so "5" gives
							// 300000.
							String altT =conditionJson.getString("trialTime").trim();
							if (TextUtils.isEmpty(altT) || !TextUtils.isDigitsOnly(altT)) {
								altT =  "0" ;
								totalPlayTime = Integer.parseInt(altT) * 60 * 1000;
							}else {
								totalPlayTime = Integer.parseInt(altT) * 60 * 1000;
							}
							trialSession.setTotalTime(totalPlayTime);
						}else {
							// Type 3 stores status code 14 instead of a total time.
							trialSession.setStatusCode(14);
						}
						trialSession.setDescription(attachment.getThumbnail());
						trialSession.setTip(attachment.getPath());
						trialSession.setTitle(order.getName());

						// Minutes become milliseconds; without maxTrialTime the duration defaults
						// to 30 minutes, which is 1800000.
						if (json.has("maxTrialTime")) {
							trialSession.setDurationMs(json.getInt("maxTrialTime") * 60 * 1000L);
						}else {
							trialSession.setDurationMs(30 * 60 * 1000L);
						}
						order.setPayload(trialSession);
						break;
					case 2:
					case 4:
						String shareTitle = null, shareIcon = null, shareDesc = null ,shareUrl =null,shareContent=null;
						if (conditionJson.has("shareTitle")) {
							shareTitle =conditionJson.getString("shareTitle");
						}
						if (conditionJson.has("shareIcon")) {
							shareIcon = conditionJson.getString("shareIcon");
						}
						if (conditionJson.has("shareUrl")) {
							shareUrl = conditionJson.getString("shareUrl");
						}
						if (conditionJson.has("shareDesc")) {
							shareDesc = conditionJson.getString("shareDesc");
						}
						// The description doubles as the share content, so the constructor
						// receives shareDesc twice; any absent share key stays null.
						shareContent= shareDesc;
						ShareInfo shareInfo = new ShareInfo(shareTitle, shareIcon, shareContent, shareDesc, shareUrl);
						shareInfo.setShareUrl(shareUrl);
						if (conditionJson.has("shareId")) {
							shareInfo.setShareId(conditionJson.getString("shareId"));
						}
						order.setPayload(shareInfo);
						break;
					default:
						break;
					}

				}
			}
			// Keep this order. fillPrizes checks order.getStatus() for -4, which fillStatus passes to
			// order.setStatus for taskStatus -3.
			fillStatus(json, order);
			fillPrizes(json, order);

		}
		return order;
	}

	/**
	 * 填充奖品列表
	 * 
	 * @param json
	 * @param order
	 * @throws JSONException
	 */
	private void fillPrizes(JSONObject json, Order order) throws JSONException {
		// defaultId selects the prize that will be marked claimed; status -4 from fillStatus
		// replaces it with an empty string before matching.
		String defaultId = null;
		if (json.has("prizeId")) {
			defaultId = json.getString("prizeId");
		}
		if (-4 == order.getStatus()) {
			//remove the delivery prize id
			defaultId = "";
		}
		if (json.has("prizeList")) {
			JSONArray list = json.getJSONArray("prizeList");
			List<Reward> prizes = new ArrayList<Reward>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject jsonO = list.getJSONObject(i);
				Reward prize = new Reward();
				int type = jsonO.getInt("prizeType");
				prize.setLabel(jsonO.getString("prizeId"));
				// Without a top-level prizeId, defaultId stays null and no prize is claimed.
				if (prize.getLabel()!=null&&prize.getLabel().equals(defaultId)) {
					prize.setClaimed(true);
				}
				// prizeType 0 gives kind 1 with coin text, 1 and 2 give kinds 2 and 3 with a
				// Config source, and 4 gives kind 4 with cash text. Any other type gives kind 100
				// with only an icon and a name.
				switch (type) {
				case 0:
					prize.setKind(1);
					prize.setCoinText(jsonO.getString("prizeKey"));
					break;
				case 1:
				case 2:
					if (1 == type) {
						prize.setKind(2);
					} else {
						prize.setKind(3);
					}
					Config p = new Config();
					p.setIcon(jsonO.getString("prizeIcon"));
					p.setName(jsonO.getString("prizeName"));
					// Available stock is stock minus usedStock; for example, 10 and 3 give 7.
					p.setStock(jsonO.getInt("stock")
							- jsonO.getInt("usedStock"));
					p.setCode(jsonO.getString("prizeKey"));
					prize.setRewardSource(p);
					
					break;
				case 4:
					prize.setKind(4);
					prize.setCashText(jsonO.getString("prizeKey"));
					break;
				default:
					prize.setKind(100);
					Config k = new Config();
					k.setIcon(jsonO.getString("prizeIcon"));
					k.setName(jsonO.getString("prizeName"));
					prize.setRewardSource(k);
					break;
				}
				prizes.add(prize);
			}
			// Without prizeList the prices are never set, rather than being set to an empty list.
			order.setPrices(prizes);
		}
	}
	/**
	 * 填充状态
	 * 
	 * @param json
	 * @param order
	 * @throws JSONException
	 */
	private void fillStatus(JSONObject json, Order order) throws JSONException {
		// 按taskStatus映射本地状态
		if (json.has("taskStatus")) {
			int  tStatus = json.getInt("taskStatus") ;
			// taskStatus -1 maps to 101, 0 to 2, -2 to 1, -3 to -4, 1 to 1000 and 2 to 1001. Any
			// other value leaves the previous status unchanged.
			switch (tStatus) {
			case -1:
				order.setStatus(101);
				break;
			case 0:
				order.setStatus(2);
				break;
			case -2:
				order.setStatus(1);
				break;
			case -3:
				order.setStatus(-4);
				break;
			case 1:
				order.setStatus(1000);
				break;
			case 2:
				order.setStatus(1001);
				break;
			default:
				break;
			}
		} else {
			order.setStatus(0);
		}
		
		// 状态为101、1000、1001时不再按attendStatus修正
		if (json.has("attendStatus") && ((101 != order.getStatus()
					&& 1000 != order.getStatus() && 1001 != order.getStatus()))) {
			int status = json.getInt("attendStatus");
			// Some cases only partly override the taskStatus result: case 0 keeps statuses -4, 1
			// and 2, and case 4 keeps statuses 1 and 2.
			switch (status) {
			case 0:
				if (-4 != order.getStatus()
						&& 1 != order.getStatus()
						&& 2 != order.getStatus()
						) {
					order.setStatus(0);
				}
				break;
			case 1:
				// isActive reflects isLine and getSortKey reflects subIndex, both set in parseTask
				// before fillStatus runs, so only line subtasks with subIndex above 1 change here.
				if (order.isActive() && order.getSortKey() > 1) {
					order.setStatus(-2);
				}
				break;
			case 2:
				order.setStatus(-5);
				break;
			case 3:
				order.setStatus(-1);
				break;
			case 4:
				if (1 == order.getStatus()
						|| 2 == order.getStatus()) {

				} else {
					order.setStatus(-3);
				}
				break;
			case 5:
				order.setStatus(1000);
				break;
			case 6:
				order.setStatus(-2);
				break;
			case 7:
				order.setStatus(-2);
				break;
			case 8:
				order.setStatus(-6);
				break;
			case 9:
				order.setStatus(1001);
				break;
			case 10:
				// Only statuses 0 and -4 move to -7, and they also reset the left count to 0.
				if (0 == order.getStatus() || -4 == order.getStatus()) {
					order.setStatus(-7);
					order.setLeftCount(0);
				}
				break;
			case 11:
				order.setStatus(-2);
				break;
			default:
				break;
			}
		}
		// -10000 is never set in this method, so it can only remain from the status the Order held
		// when fillStatus began, for example when taskStatus has an unmapped value.
		if (-10000 == order.getStatus()) {
			order.setStatus(0);
		}
	}

	
	
	
	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseTask(json);
	}

}
