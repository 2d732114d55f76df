/*
 * Builds and posts the app's status-bar notifications for chat messages, server pushes, downloads,
 * friend requests and ad-hoc messages, and maps a numeric link type plus a link string to an
 * Intent for the matching screen. A single lazily created instance holds the application context,
 * the NotificationManager and an in-memory push switch seeded from the "setting_push" preference,
 * which defaults to true. The chat, push, download and friend-request methods return early when
 * the switch is off; the timed and link notifications ignore it. Every builder turns on default
 * sound, vibration and lights only when isDaytime is true. Notifications reuse four fixed IDs, so
 * each new post replaces whatever is shown under the same ID.
 */
package com.privara.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.privara.App;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.acts.ActivityCenterActivity;
import com.privara.activity.acts.ActivityDetail;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.contacts.MyFriends;
import com.privara.activity.contacts.NewFriends;
import com.privara.activity.games.article.GameArticleDetail;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.games.newgame.NewGameDetailActivity;
import com.privara.activity.games.subject.SubjectDetailActivity;
import com.privara.activity.games.video.VideoDetailActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.activity.main.MainActivityV3;
import com.privara.activity.more.HtmlActivity;
import com.privara.activity.more.MyGameCurrency;
import com.privara.activity.more.download.DownloadManagerActivity;
import com.privara.activity.msg.ChatRoomActivty;
import com.privara.activity.promoter.PromoterMainActivity;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.activity.shop.ShopListActivity;
import com.privara.activity.task.TaskDetailActivity;
import com.privara.activity.turntable.LuckyDrawActivity;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.chat.message.body.TextBody;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivity;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.model2.Questionnaire;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.chat2.SystemMessage;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.service.service.TaskService;
import com.privara.tools.Analytics;
import com.privara.tools.PrefsManager;
import com.wellezo.activity.debug.DebugLogger;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Singleton: the constructor is private and getInstance is the only way to obtain an instance.
 */
public class NotificationHelper {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static NotificationHelper instance = null;
    private Context context = null;
	private NotificationManager notificationManager = null;
	/**
	 * Posting with an ID that is already shown replaces that notification. CHAT_NOTIFY_ID is
	 * shared by chat messages, link notifications and friend requests, so any one of them replaces
	 * the other two.
	 */
	private final int TASK_NOTIFY_ID = 1;
	private final int CHAT_NOTIFY_ID = 2;
	private final int DOWNLOAD_NOTIFY_ID = 3;
	private final int SYSTEM_NOTIFY_ID = 4;
	/**
	 * Wall-clock time in milliseconds of the last group-chat notification; -1 means none has been
	 * posted yet.
	 */
	private long lastNotifyTime = -1;
	/**
	 * Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
	 */
	private final long quietInterval = 3 * 60 * 60 * 1000;
	private SharedPreferences prefs = null;
	/**
	 * Read once from preferences in the constructor. setPushEnabled changes only this field and
	 * writes nothing back to prefs, so a new process reads the stored value again.
	 */
	private boolean pushEnabled = false;

	private NotificationHelper(Context context) {
		// Storing the application context means the singleton keeps no reference to a
		// shorter-lived caller context; every Intent and PendingIntent below is built against it.
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		this.prefs = PrefsManager.getSettingsPrefs();
		// A missing key counts as enabled.
		pushEnabled = prefs.getBoolean("setting_push", true);
	}

	public static NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper(App.getInstance());
		}
		return instance;
	}

	/**
	 * Produces the one-line preview for a chat notification. Body type 1 gives the text itself;
	 * types 4, 5 and command bodies (type 7) give fixed bracketed labels. Any other type, a null
	 * text body or a null command body gives an empty string.
	 */
	private String getMessageText(ChatMessage msg) {
		String text = null;
		switch (msg.getBodyType()) {
			case 1:
				TextBody txtBody = (TextBody) msg.getBody();
				if (txtBody != null) {
					text = txtBody.getText();
				}
				break;
			case 4:
				text = "[图片]";
				break;
			case 5:
				text = "[语音]";
				break;
			case 7:
				if (msg.getBody() != null) {
					// Each listed command subtype maps to a fixed label, and any unlisted subtype
					// gets the generic label.
					CommandBody cmdBody = (CommandBody) msg.getBody();
					switch (cmdBody.getSubType()) {
						case 65540:
							text = "[游戏]";
							break;
						case 65539:
							text = "[预约礼包]";
							break;
						case 65541:
							text = "[礼包卡]";
							break;
						case 65547:
							text = "[礼品奖励]";
							break;
						case 65546:
							text = "[游币奖励]";
							break;
						case 65550:
							// Only this subtype takes its preview from the payload's content
							// field. A null payload or a missing key throws, which falls back to
							// the generic label.
							JSONObject payload = cmdBody.getPayload();
							try {
								text = payload.getString("content");
							} catch (Exception e) {
								e.printStackTrace();
								text = "[消息]";
							}
							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 9:
						case 10:
						case 11:
						case 12:
							text = "[分享]";
							break;
						default:
							text = "[消息]";
							break;
					}
				}
				break;
		}
		// The caller concatenates the result into the ticker, so null is turned into an empty
		// string.
		return text == null ? "" : text;
	}

	/**
	 * True for hours 8 through 21 in the device's local time zone: 07:59 gives false, 08:00 true,
	 * 21:59 true and 22:00 false. The notification methods use it to leave sound, vibration and
	 * lights off at night, so the notification still appears, just silently.
	 */
	private boolean isDaytime() {
		boolean isDay = false;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int timeInHour = cal.get(Calendar.HOUR_OF_DAY);
		if (timeInHour >= 8 && timeInHour < 22) {
			isDay = true;
		}
		return isDay;
	}

	/**
	 * Maps a link type and a link string to an Intent for the screen the type names, or returns
	 * null. Negative types, types above 30 and links that fail a case's check all give null.
	 * Numeric cases parse the trimmed link and need a value above zero: " 42 " opens ID 42, while
	 * null, "", "abc" or "0" yield null. Each case catches its own exception, so no error reaches
	 * the caller.
	 */
	public Intent buildJumpIntent(int linkType, String link) {
		Intent intent = null;
		if (linkType >= 0) {
			if (link != null) {
				// Trimming first lets padded numeric input parse and keeps surrounding whitespace
				// out of URLs.
				link = link.trim();
			}
			switch (linkType) {
				case 0:
					try {
						// Only null is rejected here, so an empty link still yields an Intent;
						// case 13 rejects empty links as well.
						if (link != null) {
							intent = new Intent(context, HtmlActivity.class);
							intent.putExtra("url", link);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 1:
				// Types 1 and 2 open the same screen. Both record the analytics event, but only
				// when an Intent is actually built.
				case 2:
					try {
						int gid = Integer.parseInt(link);
						if (gid > 0) {
							intent = new Intent(context, GameDetailActivity.class);
							intent.putExtra("gid", gid);
							intent.putExtra("entry", 8);
                            Analytics.trackEventWithAttribute(context, "goGameDetailEvent", "goGameDetailEvent", "推送跳转");
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 3:
					try {
						int actId = Integer.parseInt(link);
						if (actId > 0) {
							intent = new Intent(context, ActivityDetail.class);
							intent.putExtra("activity", new Questionnaire(0, actId));
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 4:
					try {
						if (!TextUtils.isEmpty(link)) {
							intent = new Intent(context, GiftDetail.class);
							intent.putExtra("gfid", link);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 5:
					try {
						int tid = Integer.parseInt(link);
						if (tid > 0) {
							intent = new Intent(context, SubjectDetailActivity.class);
							intent.putExtra("tid", tid);
							intent.putExtra("title", "专题详情页");
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 6:
					try {
						int gid = Integer.parseInt(link);
						if (gid > 0) {
							// The group chat opens only if a message bundle with this ID is
							// already known; otherwise intent stays null.
							MessageBundle bundle = MsgBundleManager.getInstance().getBundleById(gid);
							if (bundle != null) {
								intent = new Intent(context, ChatRoomActivty.class);
								intent.putExtra("gid", gid);
								intent.putExtra("bGroup", true);
								intent.putExtra("contact", bundle.getContact());
								intent.putExtra("nickname", bundle.getTitle());
							}
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 7:
					try {
						int vid = Integer.parseInt(link);
						if (vid > 0) {
							intent = new Intent(context, VideoDetailActivity.class);
							intent.putExtra("vid", vid);
							intent.putExtra("title", "视频详情");
							intent.putExtra("type", 2);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 8:
					try {
						intent = new Intent();
						intent.setClass(context, MainActivityV3.class);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				// Cases 9, 10 and 11 open the same article screen and differ only in series_type:
				// 4, 1 and 3.
				case 9:
					try {
						int refId = Integer.parseInt(link);
						if (refId > 0) {
							intent = new Intent();
							intent.setClass(context, GameArticleDetail.class);
							intent.putExtra("series_type", 4);
							intent.putExtra("series_id", refId);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 10:
					try {
						int refId = Integer.parseInt(link);
						if (refId > 0) {
							intent = new Intent();
							intent.setClass(context, GameArticleDetail.class);
							intent.putExtra("series_type", 1);
							intent.putExtra("series_id", refId);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 11:
					try {
						int refId = Integer.parseInt(link);
						if (refId > 0) {
							intent = new Intent();
							intent.setClass(context, GameArticleDetail.class);
							intent.putExtra("series_type", 3);
							intent.putExtra("series_id", refId);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 12:
					try {
						int gid = Integer.parseInt(link);
						if (gid > 0) {
							intent = new Intent();
							intent.setClass(context, NewGameDetailActivity.class);
							intent.putExtra("agnid", gid);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 13:
					try {
						if (!TextUtils.isEmpty(link)) {
							intent = new Intent(context, HtmlActivity.class);
							intent.putExtra("title", "网页");
							intent.putExtra("url", link);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 14:
					try {
						intent = new Intent(context, ActivityCenterActivity.class);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 15:
					try {
						intent = new Intent(context, GiftCenterActivity.class);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 16:
					try {
						if (!TextUtils.isEmpty(link)) {
							intent = new Intent(context, ShopGoodDetail.class);
							intent.putExtra("productCode", link);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 17:
					try {
						if (!TextUtils.isEmpty(link)) {
							intent = new Intent(context, TopicDetail.class);
							intent.putExtra("tid", link);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 18:
					try {
						if (!TextUtils.isEmpty(link)) {
							// Builds an implicit ACTION_VIEW Intent with no target class, so the
							// system picks the handler for the URI.
							Uri data = Uri.parse(link);
							intent = new Intent(Intent.ACTION_VIEW, data);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 19:
					try {
						// An empty link and "0" both produce the same CommonTransActivity Intent,
						// and 1 to 4 open the shop list under different titles. Any other number
						// leaves intent null; non-numeric text throws, and the exception is
						// printed.
						if (TextUtils.isEmpty(link)) {
							intent = new Intent(context, CommonTransActivity.class);
							intent.putExtra("params", new JSONObject().put("fgid", 20).toString());
						} else {
							int shopType = Integer.parseInt(link);
							switch (shopType) {
								case 0:
									intent = new Intent(context, CommonTransActivity.class);
									JSONObject obj = new JSONObject();
									obj.put("fgid", 20);
									intent.putExtra("params", obj.toString());
									break;
								case 1:
									intent = new Intent(context, ShopListActivity.class);
									intent.putExtra("title", "Q币话费");
									break;
								case 2:
									intent = new Intent(context, ShopListActivity.class);
									intent.putExtra("title", "手游充值");
									break;
								case 3:
									intent = new Intent(context, ShopListActivity.class);
									intent.putExtra("title", "数码生活");
									break;
								case 4:
									intent = new Intent(context, ShopListActivity.class);
									intent.putExtra("title", "游戏周边");
									break;
								default:
									break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 20:
					try {
						if (!TextUtils.isEmpty(link)) {
							intent = new Intent(context, CommunityHome.class);
							intent.putExtra("fid", link);
						}
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 21:
					try {
						// Cases 21 and 22 open the same screen and differ only in the position
						// extra.
						intent = new Intent(context, GiftListHosts.class);
						intent.putExtra("position", 0);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 22:
					try {
						intent = new Intent(context, GiftListHosts.class);
						intent.putExtra("position", 1);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 23:
					try {
						intent = new Intent(context, MyGameCurrency.class);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 24:
					try {
						// This break leaves the switch with intent still null; the finally-free
						// try does not change that.
						if(TextUtils.isEmpty(link))break;
						intent = new Intent();
						intent.setClass(context, TaskDetailActivity.class);
						intent.putExtra("taskId", link);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 25:
					try {
						intent = new Intent();
						intent.setClass(context, CommonActivity.class);
						// The Bundle stays empty. putExtras merges its entries, so the params
						// extra added just before it survives.
						Bundle bundle = new Bundle();
						JSONObject obj = new JSONObject();
						obj.put("fgid", 19);
						intent.putExtra("params", obj.toString());
						intent.putExtras(bundle);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 26:
					try {
						intent = new Intent(context, PromoterMainActivity.class);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 27:
					try {
						if(TextUtils.isEmpty(link))break;
						intent = new Intent();
						intent.setClass(context, CommonActivity.class);
						Bundle bundle = new Bundle();
						// putExtras copies this Bundle's entries into the Intent, so params ends
						// up as a plain string extra, as in case 25.
						bundle.putString("params", new JSONObject().put("fgid", 15).put("taskId", link).toString());
						intent.putExtras(bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 28:
					try {
						// Types 26 and 28 build the same Intent.
						intent = new Intent(context, PromoterMainActivity.class);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 29:
					try {
						intent = new Intent(context, CommonTransActivity.class);
						JSONObject obj = new JSONObject();
						obj.put("fgid", 1);
						intent.putExtra("params", obj.toString());
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
				case 30:
					try {
						intent = new Intent(context, LuckyDrawActivity.class);
					} catch (Exception e) {
						DebugLogger.e(e, "JumpIntent", e.getMessage());
					}
					break;
			}
			// FLAG_ACTIVITY_NEW_TASK is needed to start an Activity from the application context
			// held here. It is set once, after the switch, for whichever case built an Intent,
			// including the implicit one from case 18.
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		return intent;
	}

	/**
	 * Posts or replaces the chat notification for an incoming message. Group messages are
	 * throttled and show only generic text; one-to-one messages show the sender's nickname and a
	 * preview from getMessageText. A tap opens the matching chat room, or the main screen when no
	 * bundle is found. Any Throwable is caught and printed, so a failure only drops the
	 * notification.
	 */
	public void notifyChatMessage(ChatMessage msg) {
		if (!pushEnabled) {
			return;
		}
		try {
			// such messages raise at most one notification per quiet interval
			if (msg.isGroup()) {
				long now = System.currentTimeMillis();
				// With the initial -1 the first group message always passes. If the wall clock
				// is set backwards, the difference goes negative and suppression lasts until the
				// clock passes lastNotifyTime plus the interval again.
				if (now - lastNotifyTime < quietInterval) {
					return;
				}
				// The time is stored before the notification is built, so a failure later in this
				// method still starts a new quiet interval.
				lastNotifyTime = now;
			}
			Notification.Builder mbuilder = new Notification.Builder(context);
			if (isDaytime()) {
				mbuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			mbuilder.setAutoCancel(true).setSmallIcon(R.drawable.ic_status);
			if (msg.isGroup()) {
				mbuilder.setTicker("新的消息").setContentTitle("新的消息").setContentText("您有未读的聊天消息");
			} else {
				// The nickname is shown only for non-group messages. An unknown user or a null
				// nickname falls back to the generic title.
				User contact = UserCenter.getInstance().getUserByAccountRemote(msg.getFromAddr());
				if (contact != null) {
					String title = contact.getNickName();
					if (title == null) {
						title = "新的消息";
					}
					String content = getMessageText(msg);
					mbuilder.setTicker(title + ":" + content).setContentTitle(title).setContentText(content);
				} else {
					mbuilder.setTicker("新的消息").setContentTitle("新的消息").setContentText("您有未读的聊天消息");
				}
			}
			Intent resultIntent = null;
			try {
				MessageBundle bundle;
				String contact;
				// Group messages are looked up by recipient address and open a group chat by
				// ID. Others are looked up by sender address and open a one-to-one chat.
				if (msg.isGroup()) {
					contact = msg.getToAddr();
					bundle = MsgBundleManager.getInstance().getBundleByContact(contact);
				} else {
					contact = msg.getFromAddr();
					bundle = MsgBundleManager.getInstance().getBundleByContact(contact);
				}
				if (bundle != null) {
					resultIntent = new Intent(context, ChatRoomActivty.class);
					if (msg.isGroup()) {
						resultIntent.putExtra("gid", bundle.getId());
						resultIntent.putExtra("bGroup", true);
					} else {
						resultIntent.putExtra("bGroup", false);
					}
					resultIntent.putExtra("contact", bundle.getContact());
					resultIntent.putExtra("nickname", bundle.getTitle());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Falls back to the main screen when the lookup threw or found no bundle, so the
			// notification always has a tap target.
			if (resultIntent == null) {
				resultIntent = new Intent();
				resultIntent.setClass(context, MainActivityV3.class);
			}
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The system matches PendingIntents by target and request code, not by extras. With
			// request code 0 and FLAG_UPDATE_CURRENT, a later notification for the same target
			// updates the extras of the existing PendingIntent instead of creating another.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mbuilder.setContentIntent(contentIntent);
			Notification notification = mbuilder.build();
			notificationManager.notify(CHAT_NOTIFY_ID, notification);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a server-sent system message under TASK_NOTIFY_ID. A tap does not open a screen
	 * directly: it starts TaskService with action 4 and the message's link type, link and time,
	 * and TaskService decides what happens next.
	 */
	public void notifyPush(SystemMessage msg) {
		if (!pushEnabled) {
			return;
		}
		try {
			Notification.Builder mbuilder = new Notification.Builder(context);
			if (isDaytime()) {
				mbuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			mbuilder.setAutoCancel(true).setSmallIcon(R.drawable.ic_status)
					.setTicker(msg.getTitle()).setContentTitle(msg.getTitle()).setContentText(msg.getContent());
			// If building the tap Intent fails, the exception is printed and the notification is
			// still posted, only without a tap action.
			try {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", 4);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				resultIntent.putExtra("linkType", msg.getLinkType());
				resultIntent.putExtra("link", msg.getLink());
				resultIntent.putExtra("msgTime", msg.getTime());
				resultIntent.setClass(context, TaskService.class);
				PendingIntent contentIntent = PendingIntent.getService(context, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mbuilder.setContentIntent(contentIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Notification notification = mbuilder.build();
			notificationManager.notify(TASK_NOTIFY_ID, notification);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts under SYSTEM_NOTIFY_ID whatever the push switch says, then removes the notification
	 * after 10 seconds from a separate thread. The cancel targets the ID, not this particular
	 * notification. For example, if a second call comes 5 s after the first, the first thread
	 * cancels at 10 s and the second notification disappears after only 5 s.
	 */
	public void showTimedNotification(String content, String title) {
		try {
			Notification.Builder mbuilder = new Notification.Builder(context);
			if (isDaytime()) {
				mbuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			mbuilder.setAutoCancel(true).setSmallIcon(R.drawable.ic_status).setTicker(title).setContentText(content)
					.setContentTitle(title);
			notificationManager.notify(SYSTEM_NOTIFY_ID, mbuilder.build());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						// If the sleep is interrupted, the exception is printed and the cancel
						// runs at once.
						e.printStackTrace();
					}
					notificationManager.cancel(SYSTEM_NOTIFY_ID);
				}
			}).start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts under CHAT_NOTIFY_ID whatever the push switch says, so it replaces any chat or
	 * friend-request notification. A tap routes through TaskService as in notifyPush but without
	 * msgTime. A linkType of 0 or below posts a notification with no tap action, even though
	 * buildJumpIntent accepts type 0.
	 */
	public void showLinkNotification(String content, String title, int linkType, String linkData) {
		try {
			Notification.Builder mbuilder = new Notification.Builder(context);
			if (isDaytime()) {
				mbuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			mbuilder.setAutoCancel(true).setSmallIcon(R.drawable.ic_status).setTicker(title).setContentText(content)
					.setContentTitle(title);
			if (linkType > 0) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("action", 4);
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				resultIntent.putExtra("linkType", linkType);
				resultIntent.putExtra("link", linkData);
				resultIntent.setClass(context, TaskService.class);
				PendingIntent contentIntent = PendingIntent.getService(context, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mbuilder.setContentIntent(contentIntent);
			}
			notificationManager.notify(CHAT_NOTIFY_ID, mbuilder.build());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts under DOWNLOAD_NOTIFY_ID, so each call replaces the previous download notice, even for
	 * a different game. A tap opens the download manager on pageIndex 0 after success and on
	 * pageIndex 1 when a download starts.
	 */
	public void notifyDownload(String game, boolean success) {
		if (!pushEnabled) {
			return;
		}
		try {
			Notification.Builder mbuilder = new Notification.Builder(context);
			if (isDaytime()) {
				mbuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			mbuilder.setAutoCancel(true).setSmallIcon(R.drawable.ic_status);
			mbuilder.setContentTitle(game);
			Intent resultIntent = new Intent(context, DownloadManagerActivity.class);

			if (success) {
				mbuilder.setTicker("下载完成").setContentText("下载完成");
				resultIntent.putExtra("pageIndex", 0);
			} else {
				mbuilder.setTicker("开始下载").setContentText("开始下载");
				resultIntent.putExtra("pageIndex", 1);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mbuilder.setContentIntent(contentIntent);
			Notification notification = mbuilder.build();
			notificationManager.notify(DOWNLOAD_NOTIFY_ID, notification);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes effect on the next notify call; notifications already shown stay where they are.
	 */
	public void setPushEnabled(boolean yes) {
		this.pushEnabled = yes;
	}

	/**
	 * Posts under CHAT_NOTIFY_ID, replacing any chat or link notification. nickname is
	 * concatenated as is, so a null nickname shows as the text "null".
	 */
	public void notifyFriendRequest(String nickname, boolean accepted) {
		if (!pushEnabled) {
			return;
		}
		try {
			Notification.Builder mbuilder = new Notification.Builder(context);
			if (isDaytime()) {
				mbuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			mbuilder.setAutoCancel(true).setSmallIcon(R.drawable.ic_status);
			// accepted true means the other user accepted, and the click opens the friend list. false
			// means an incoming request, and the click opens new requests.
			if (accepted) {
				mbuilder.setTicker("新的好友").setContentTitle("您有新的好友").setContentText(nickname + "通过了你的好友请求");
			} else {
				mbuilder.setTicker("好友请求").setContentTitle("好友请求").setContentText(nickname + "：你好,加个好友呗");
			}
			try {
				Intent resultIntent = new Intent();
				if (accepted) {
					resultIntent.setClass(context, MyFriends.class);
				} else {
					resultIntent.setClass(context, NewFriends.class);
				}
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mbuilder.setContentIntent(contentIntent);
			} catch (Exception e) {
				// If building the tap Intent fails, the notification is posted without a tap
				// action rather than dropped.
				e.printStackTrace();
			}
			Notification notification = mbuilder.build();
			notificationManager.notify(CHAT_NOTIFY_ID, notification);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflects the value from construction and from any setPushEnabled call, not later changes to
	 * the stored preference.
	 */
	public boolean getPushEnabled() {
		return pushEnabled;
	}
}
