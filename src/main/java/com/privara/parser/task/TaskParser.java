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
	 * Returns null for null input. taskId, taskName, taskIcon, gid and isLine are required, and so
	 * is taskType when isLine is false.
	 */
	public Order parseTask(JSONObject json) throws JSONException {
		Order order = null;
		if (null != json) {
			order = new Order();

			Attachment attachment = new Attachment();
			order.a(attachment);

			order.b(json.getString("taskId"));
			order.c(json.getString("taskName"));
			if (json.has("startTime")) {
				order.e(json.getString("startTime"));
			}
			if (json.has("endTime")) {
				order.f(json.getString("endTime"));
			}
			if (json.has("finishTime")) {
				order.a(json.getString("finishTime"));
			}
			// A missing count is stored as -1, so it stays apart from a real zero.
			if (json.has("leftAttendUsers")) {
				order.h(json.getInt("leftAttendUsers"));
			}else {
				order.h(-1);
			}
			if (json.has("nextStartTime")) {
				order.i(json.getString("nextStartTime"));
			}
			attachment.f(json.getString("taskIcon"));
			// gid comes as a string. Empty gives 0; any other non-numeric text throws
			// NumberFormatException.
			String gid = json.getString("gid");
			if (TextUtils.isEmpty(gid)) {
				attachment.a(0);
			} else {
				attachment.a(Integer.parseInt(gid));
			}
			if (json.has("subIndex")) {
				order.g(json.getInt("subIndex"));
			}
			if (json.has("isSubTask")) {
				order.d(json.getBoolean("isSubTask"));
			}
			if (json.has("taskDesc")) {
				order.d(json.getString("taskDesc"));
			}
			boolean isLine = json.getBoolean("isLine");
			order.c(isLine);
			// Line tasks recurse into subTaskList, and each child gets the same parsing and status
			// rules.
			if (isLine) {
				if (json.has("lineType")) {
					int lineType = json.getInt("lineType");
					// lineType 3 gives false and any other value gives true. An absent lineType
					// leaves the value unset.
					order.a(!(3 == lineType));
				}
				order.a(10);
				if (json.has("subTaskList")) {
					JSONArray subList = json.getJSONArray("subTaskList");
					List<Order> childOs = new ArrayList<Order>();
					for (int i = 0; i < subList.length(); i++) {
						JSONObject jsonO = subList.getJSONObject(i);
						Order child = parseTask(jsonO);
						if (null != child) {
							childOs.add(child);
						}
					}
					order.b(childOs);
				}
			} else {
				int taskType = json.getInt("taskType");
				// Types 2 and 4 both map to 15. Unknown types leave the value unset.
				switch (taskType) {
				case 1:
					order.a(13);
					break;
				case 2:
					order.a(15);
					break;
				case 3:
					order.a(14);
					break;
				case 4:
					order.a(15);
					break;
				default:
					break;
				}
				if (json.has("typeCondition")) {
					String conditionStr = json.getString("typeCondition");
					// typeCondition holds JSON encoded as a string, so it is parsed a second time.
					JSONObject conditionJson =new JSONObject(conditionStr);
					if (conditionJson.has("gameDownloadUrl")) {
						attachment.c(conditionJson.getString("gameDownloadUrl"));
					}
					if (conditionJson.has("gamePackageName")) {
						attachment.b(conditionJson.getString("gamePackageName"));
					}
					if (conditionJson.has("gameName")) {
						attachment.a(conditionJson.getString("gameName"));
					}
					if (attachment.a() <= 0
							&& !TextUtils.isEmpty(attachment.b())) {
						attachment.a(Math.abs(attachment.b()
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
							// 0 minutes, and minutes become milliseconds: 5 gives 300000.
							String altT =conditionJson.getString("trialTime").trim();
							if (TextUtils.isEmpty(altT) || !TextUtils.isDigitsOnly(altT)) {
								altT =  "0" ;
								totalPlayTime = Integer.parseInt(altT) * 60 * 1000;
							}else {
								totalPlayTime = Integer.parseInt(altT) * 60 * 1000;
							}
							trialSession.b(totalPlayTime);
						}else {
							trialSession.a(14);
						}
						trialSession.c(attachment.b());
						trialSession.b(attachment.c());
						trialSession.a(order.d());

						// Minutes become milliseconds. The default of 30 gives 1800000.
						if (json.has("maxTrialTime")) {
							trialSession.b(json.getInt("maxTrialTime") * 60 * 1000L);
						}else {
							trialSession.b(30 * 60 * 1000L);
						}
						order.a(trialSession);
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
						// shareDesc fills both the content and description slots. Absent share
						// fields stay null.
						shareContent= shareDesc;
						ShareInfo shareInfo = new ShareInfo(shareTitle, shareIcon, shareContent, shareDesc, shareUrl);
						if (conditionJson.has("shareId")) {
							shareInfo.d(conditionJson.getString("shareId"));
						}
						order.a(shareInfo);
						break;
					default:
						break;
					}

				}
			}
			// Keep this order. fillPrizes checks order.f() for -4, which fillStatus passes to
			// order.b for taskStatus -3.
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
		String defaultId = null;
		if (json.has("prizeId")) {
			defaultId = json.getString("prizeId");
		}
		// For that status no prize is marked as the default one.
		if (-4 == order.f()) {
			//remove the delivery prize id
			defaultId = "";
		}
		if (json.has("prizeList")) {
			JSONArray list = json.getJSONArray("prizeList");
			List<Reward> prizes = new ArrayList<Reward>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject jsonO = list.getJSONObject(i);
				Reward prize = new Reward();
				// prizeType and prizeId are required for every entry.
				int type = jsonO.getInt("prizeType");
				prize.c(jsonO.getString("prizeId"));
				if (prize.d()!=null&&prize.d().equals(defaultId)) {
					prize.a(true);
				}
				switch (type) {
				case 0:
					prize.a(1);
					prize.a(jsonO.getString("prizeKey"));
					break;
				case 1:
				case 2:
					if (1 == type) {
						prize.a(2);
					} else {
						prize.a(3);
					}
					Config p = new Config();
					p.d(jsonO.getString("prizeIcon"));
					p.b(jsonO.getString("prizeName"));
					// This is the remaining stock: stock 10 with usedStock 3 gives 7.
					p.e(jsonO.getInt("stock")
							- jsonO.getInt("usedStock"));
					p.f(jsonO.getString("prizeKey"));
					prize.a(p);
					
					break;
				case 4:
					prize.a(4);
					prize.b(jsonO.getString("prizeKey"));
					break;
				// Any other type, 3 included, maps to 100 and keeps only the icon and name.
				default:
					prize.a(100);
					Config k = new Config();
					k.d(jsonO.getString("prizeIcon"));
					k.b(jsonO.getString("prizeName"));
					prize.a(k);
					break;
				}
				prizes.add(prize);
			}
			order.a(prizes);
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
			// An unknown taskStatus leaves the status unset.
			int  tStatus = json.getInt("taskStatus") ;
			switch (tStatus) {
			case -1:
				order.b(101);
				break;
			case 0:
				order.b(2);
				break;
			case -2:
				order.b(1);
				break;
			case -3:
				order.b(-4);
				break;
			case 1:
				order.b(1000);
				break;
			case 2:
				order.b(1001);
				break;
			default:
				break;
			}
		} else {
			// With no taskStatus the status is 0.
			order.b(0);
		}
		
		// 状态为101、1000、1001时不再按attendStatus修正
		if (json.has("attendStatus") && ((101 != order.f()
					&& 1000 != order.f() && 1001 != order.f()))) {
			int status = json.getInt("attendStatus");
			switch (status) {
			case 0:
				if (-4 != order.f()
						&& 1 != order.f()
						&& 2 != order.f()
						) {
					// Statuses -4, 1 and 2 survive attendStatus 0.
					order.b(0);
				}
				break;
			case 1:
				if (order.A() && order.B() > 1) {
					order.b(-2);
				}
				break;
			case 2:
				order.b(-5);
				break;
			case 3:
				order.b(-1);
				break;
			case 4:
				// Statuses 1 and 2 are kept. Any other status becomes -3.
				if (1 == order.f()
						|| 2 == order.f()) {

				} else {
					order.b(-3);
				}
				break;
			case 5:
				order.b(1000);
				break;
			case 6:
				order.b(-2);
				break;
			case 7:
				order.b(-2);
				break;
			case 8:
				order.b(-6);
				break;
			case 9:
				order.b(1001);
				break;
			case 10:
				// Only statuses 0 and -4 move to -7, and they also reset h to 0.
				if (0 == order.f() || -4 == order.f()) {
					order.b(-7);
					order.h(0);
				}
				break;
			case 11:
				order.b(-2);
				break;
			default:
				break;
			}
		}
		// Always runs last, so -10000 never leaves this method.
		if (-10000 == order.f()) {
			order.b(0);
		}
	}

	
	
	
	@Override
	public Object parse(JSONObject json) throws JSONException {
		return parseTask(json);
	}

}
