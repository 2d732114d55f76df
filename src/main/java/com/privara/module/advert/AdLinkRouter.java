/*
 * Routes an advert click to an app screen. dispatchAdLink switches on an integer link type and
 * turns the string linkId into whatever the target's start method needs: a parsed int, the raw
 * string, a URI or a map of extras. It then starts that screen and, for most types, logs an
 * "advertClickCountEvent" whose value is a screen label followed by linkId. The TYPE_ constants
 * are the values callers pass as linkType, and some of them share one case. A type with no case,
 * such as TYPE_NONE or the reserved 11xx codes, makes dispatch do nothing.
 */
package com.privara.module.advert;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.acts.ActivityCenterActivity;
import com.privara.activity.acts.ActivityDetail;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.games.article.GameArticleActivity;
import com.privara.activity.games.article.GameArticleDetail;
import com.privara.activity.games.category.CategoryDetailHosts;
import com.privara.activity.games.category.CategoryPageActivity;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.games.newgame.NewGameDetailActivity;
import com.privara.activity.games.subject.SubjectDetailActivity;
import com.privara.activity.games.video.VideoDetailActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.activity.more.HtmlActivity;
import com.privara.activity.more.HtmlActivity2;
import com.privara.activity.more.MyGameCurrency;
import com.privara.activity.promoter.PromoterMainActivity;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.activity.shop.ShopListActivity;
import com.privara.activity.task.TaskDetailActivity;
import com.privara.activity.turntable.LuckyDrawActivity;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivityNew;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.libs.utils.CommonUtils;
import com.privara.tools.Analytics;

import java.util.HashMap;
import java.util.Map;

public class AdLinkRouter {

  /**
   * No case in dispatchAdLink handles 0, so this value, like any unknown code, leaves the user on
   * the current screen and logs nothing.
   */
  public static final int TYPE_NONE = 0;

  public static final int TYPE_GAME_DETAIL = 1;

  public static final int TYPE_VIDEO_DETAIL = 2;

  /**
   * Types 3 through 8 are private, so code outside this class cannot name them and must pass the
   * bare numbers; dispatchAdLink still routes each of them.
   */
  private static final int TYPE_SUBJECT_DETAIL = 3;

  private static final int TYPE_NEW_GAME_DETAIL = 4;

  private static final int TYPE_STRATEGY_LIST = 5;

  private static final int TYPE_REVIEW_LIST = 6;

  private static final int TYPE_NEWS_LIST = 7;

  private static final int TYPE_STRATEGY_DETAIL = 8;

  public static final int TYPE_REVIEW_DETAIL = 9;

  public static final int TYPE_NEWS_DETAIL = 10;

  public static final int TYPE_ACTIVITY_DETAIL = 11;

  public static final int TYPE_GIFT_DETAIL = 12;

  public static final int TYPE_WEB_PAGE = 13;

  public static final int TYPE_ACTIVITY_CENTER = 14;

  public static final int TYPE_GIFT_CENTER = 15;

  public static final int TYPE_SHOP_GOOD = 16;

  public static final int TYPE_TOPIC_DETAIL = 17;

  public static final int TYPE_EXTERNAL_URL = 18;

  public static final int TYPE_SHOP_LIST = 19;

  public static final int TYPE_FORUM_LIST = 20;

  public static final int TYPE_MY_GIFTS = 21;

  public static final int TYPE_MY_SHOP = 22;

  public static final int TYPE_MY_CURRENCY = 23;

  public static final int TYPE_TASK_DETAIL = 24;

  public static final int TYPE_TASK_CENTER = 25;

  public static final int TYPE_PROMOTER_CENTER = 26;

  public static final int TYPE_TASK_LINE_DETAIL = 27;

  /**
   * Shares its case with TYPE_PROMOTER_CENTER, so 26 and 28 open the same screen and log the same
   * label.
   */
  public static final int TYPE_PROMOTER_CENTER_ALT = 28;

  public static final int TYPE_MY_WELFARE = 29;

  public static final int TYPE_LUCKY_WHEEL = 30;

  public static final int TYPE_CATEGORY_PAGE = 31;

  public static final int TYPE_CATEGORY_DETAIL = 32;

  /** @see com.privara.activity.accout.LoginActivity */
  public static final int TYPE_LOGIN = 33;

  /**
   * @see HtmlActivity2
   */
  public static final int TYPE_HTML_PAGE = 34;

  public static final int TYPE_HTML_PAGE_2 = 35;
  /**
   * None of the four reserved codes has a case in dispatchAdLink, so passing any of them starts
   * nothing and logs nothing.
   */
  public static final int TYPE_RESERVED_1101 = 1101;
  public static final int TYPE_RESERVED_1102 = 1102;
  public static final int TYPE_RESERVED_1103 = 1103;
  public static final int TYPE_RESERVED_1104 = 1104;

  /**
   * Shares its case with TYPE_LOGIN; neither login code logs a click event.
   */
  public static final int TYPE_LOGIN_ALT = 2001;

  public static final int TYPE_QQ_CHAT = 2002;

  /**
   * 按广告链接类型跳转到对应页面，并统计广告点击
   */
  public static void dispatchAdLink(Activity activity, int linkType, String linkId) {
    // Each case that calls Integer.parseInt on linkId without a guard needs linkId to be a decimal
    // integer; null, empty or other text throws NumberFormatException out of this method before
    // any screen starts or any event is logged.
    switch (linkType) {
      case TYPE_GAME_DETAIL:
        GameDetailActivity.startGameDetail(activity, Integer.parseInt(linkId));
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "游戏详情："+linkId);

        // Game detail is the only type that logs a second event, goGameDetailEvent, besides the
        // click count.
        Analytics.trackEventWithAttribute(activity, "goGameDetailEvent", "goGameDetailEvent",
                "广告跳转");

        break;
      case TYPE_VIDEO_DETAIL:
        VideoDetailActivity.startWithTitle(activity, Integer.parseInt(linkId), "视频", 0);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "美女视频详情："+linkId);
        break;
      case TYPE_SUBJECT_DETAIL:
        SubjectDetailActivity.startWithTitle(activity, Integer.parseInt(linkId), "专题");
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "特色专题详情："+linkId);
        break;
      case TYPE_NEW_GAME_DETAIL:
        NewGameDetailActivity.start(activity, Integer.parseInt(linkId));
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "新游预告详情："+linkId);
        break;
      case TYPE_STRATEGY_LIST:
        // Lists and details use one article-kind number per category: strategy passes 4, review 3
        // and news 1, both here and in the GameArticleDetail cases below.
        GameArticleActivity.start(activity, Integer.parseInt(linkId), "攻略", 4);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "攻略列表："+linkId);
        break;
      case TYPE_REVIEW_LIST:
        GameArticleActivity.start(activity, Integer.parseInt(linkId), "评测", 3);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "评测列表："+linkId);
        break;
      case TYPE_NEWS_LIST:
        GameArticleActivity.start(activity, Integer.parseInt(linkId), "新闻", 1);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "新闻列表："+linkId);
        break;
      case TYPE_STRATEGY_DETAIL:
        GameArticleDetail.start(activity, Integer.parseInt(linkId), 4);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "攻略详情："+linkId);
        break;
      case TYPE_REVIEW_DETAIL:
        GameArticleDetail.start(activity, Integer.parseInt(linkId), 3);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "评测详情："+linkId);
        break;
      case TYPE_NEWS_DETAIL:
        GameArticleDetail.start(activity, Integer.parseInt(linkId), 1);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "新闻详情："+linkId);
        break;
      case TYPE_ACTIVITY_DETAIL:
        // Unlike the other numeric cases, this one checks for a non-empty, all-digit id first, so
        // "12a" silently does nothing instead of throwing. A digit string too long for an int,
        // such as "99999999999", still passes the check and throws in parseInt.
        if (!TextUtils.isEmpty(linkId) && TextUtils.isDigitsOnly(linkId)) {
          ActivityDetail.start(activity, Integer.parseInt(linkId));
          Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                  "活动详情："+linkId);
        }
        break;
      case TYPE_GIFT_DETAIL:
        // The gift, shop-good, web-page, external-URL and forum cases pass linkId on as a string
        // and skip both the screen and the event when it is null or empty.
        if (!TextUtils.isEmpty(linkId)) {
          GiftDetail.startByid(activity, linkId);
          Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                  "礼包详情："+linkId);
        }
        break;
      case TYPE_WEB_PAGE:
        if (!TextUtils.isEmpty(linkId)) {
          HtmlActivity.startWithTitle(activity, linkId, "网页");
          Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                  "内部网页："+linkId);
        }
        break;
      case TYPE_GIFT_CENTER:
        GiftCenterActivityNew.start(activity);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "礼包中心");
        break;
      case TYPE_SHOP_GOOD:
        if (!TextUtils.isEmpty(linkId)) {
          ShopGoodDetail.start(activity, linkId);
          Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                  "商品详情："+linkId);
        }
        break;
      case TYPE_ACTIVITY_CENTER:
        ActivityCenterActivity.start(activity);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "活动中心");
        break;
      case TYPE_TOPIC_DETAIL:
        // Unlike the string cases around it, this passes linkId to TopicDetail without an
        // emptiness check.
        TopicDetail.startWithTid(activity, linkId);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "帖子详情："+linkId);
        break;
      case TYPE_EXTERNAL_URL:
        if (!TextUtils.isEmpty(linkId)) {
          // linkId is treated as a complete URI and handed to whichever app handles ACTION_VIEW
          // for it, for example a browser for an http link.
          Uri uri = Uri.parse(linkId);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          activity.startActivity(intent);
          Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                  "外部网页："+linkId);
        }
        break;
      case TYPE_SHOP_LIST:
        if (!TextUtils.isEmpty(linkId)) {
          try {
            // The parsed number picks a shop page: 0 opens CommonTransActivity page 20 and 1 to 4
            // open ShopListActivity with a category label. Any other number opens nothing but
            // still logs the event, e.g. "7" logs 商品列表：7.
            int shopType = Integer.parseInt(linkId);
            switch (shopType) {
              case 0:
                CommonTransActivity.start(activity, 20);
                break;
              case 1:
                ShopListActivity.start(activity, "Q币话费");
                break;
              case 2:
                ShopListActivity.start(activity, "手游充值");
                break;
              case 3:
                ShopListActivity.start(activity, "数码生活");
                break;
              case 4:
                ShopListActivity.start(activity, "游戏周边");
                break;
            }
            Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                    "商品列表："+linkId);
          } catch (Exception e) {
            e.printStackTrace();
          }

        } else {
          // An empty linkId is treated like "0": the same page 20 opens and the event records 0 as
          // the id.
          CommonTransActivity.start(activity, 20);
          Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                  "商品列表："+0);
        }
        break;
      case TYPE_FORUM_LIST:
        if (!TextUtils.isEmpty(linkId)) {
          CommunityHome.start(activity, linkId, null,null);
          Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                  "论坛帖子列表："+linkId);
        }
        break;
      case TYPE_MY_GIFTS:
        // linkId is ignored; the my-gifts and my-goods types differ only in passing 0 or 1 to
        // GiftListHosts.
        GiftListHosts.start(activity, 0);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "我的礼包");
        break;
      case TYPE_MY_SHOP:
        GiftListHosts.start(activity, 1);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "我的商品");
        break;
      case TYPE_MY_CURRENCY:
        MyGameCurrency.start(activity);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "我的游币");
        break;
      case TYPE_TASK_DETAIL:
        if (!TextUtils.isEmpty(linkId)) {
          try {
            // The event call comes after the start call inside the try, so if starting the task
            // screen throws, the exception is swallowed and no event is logged.
            TaskDetailActivity.start(activity, linkId);
            Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                    "任务详情");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case TYPE_TASK_CENTER:
        // linkId is ignored; the page is chosen only by the fixed number 19 passed to
        // CommonActivity.
        CommonActivity.start(activity, 19);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "任务中心");
        break;
      case TYPE_PROMOTER_CENTER:
      case TYPE_PROMOTER_CENTER_ALT:
        PromoterMainActivity.start(activity);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "推广员中心");
        break;
      case TYPE_TASK_LINE_DETAIL:
        if (!TextUtils.isEmpty(linkId)) {
          try {
            // The task id reaches CommonActivity page 15 through an extras map under the key
            // "taskId"; the logged event carries no id.
            Map<String, String> extras = new HashMap<>();
            extras.put("taskId", linkId);
            CommonActivity.start(activity, 15, extras);
            Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                    "任务线详情");
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case TYPE_MY_WELFARE:
        CommonTransActivity.start(activity, 1);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "我的福利");
        break;

      case TYPE_LUCKY_WHEEL:
        LuckyDrawActivity.start(activity);
        Analytics.trackEventWithAttribute(activity, "advertClickCountEvent", "广告类型+linkid",
                "幸运转盘");
        break;

      // From here to the end of the switch, no case logs an advert click event.
      case TYPE_CATEGORY_PAGE:
        CategoryPageActivity.start(activity);
        break;

      case TYPE_CATEGORY_DETAIL:
        CategoryDetailHosts.start(activity);
        break;

      case TYPE_LOGIN:
      case TYPE_LOGIN_ALT:
        LoginActivity.start2(activity);
        break;
      case TYPE_HTML_PAGE:
      case TYPE_HTML_PAGE_2:
        // Both HTML types pass linkId unchanged to HtmlActivity2, with no emptiness check.
        HtmlActivity2.startWithTitleFlag(activity, linkId, true);
        break;
      case TYPE_QQ_CHAT:
        CommonUtils.gotoQQChat(activity, linkId);
        break;
    }
  }
}
