/*
 * Holds the app's request constants and builds the server base URLs they are joined to. The int
 * codes are plain values, several repeated under different names, and the String paths are
 * relative segments. Each host getter picks one of two URLs by calling
 * DebugLogger.isLogcatEnabled() every time it runs, then hands the URL to withHost. withHost
 * replaces scheme and authority with the privara.host system property when that is set. Nothing is
 * cached, so a change to the property or the debug flag shows up on the next call.
 */
package com.privara.config;

import com.wellezo.activity.debug.DebugLogger;

public class ApiConstants {
    /**
     * Values overlap across names: CODE_A_7 and CODE_BH_7 are both 7, CODE_B_8 and CODE_BI_8 both
     * 8, and so on up to CODE_G_13 and CODE_BN_13. A switch can therefore list only one name per
     * value, and a number alone cannot tell which constant it came from.
     */
    public static final int CODE_A_7 = 7;
    public static final int CODE_B_8 = 8;
    public static final int CODE_C_9 = 9;
    public static final int CODE_D_10 = 10;
    public static final int CODE_E_11 = 11;
    public static final int CODE_F_12 = 12;
    public static final int CODE_G_13 = 13;
    /**
     * This series counts 0 to 19 in step with its letters, BA through BT, and then jumps to 1001
     * at CODE_BU_1001.
     */
    public static final int CODE_BA_0 = 0;
    public static final int CODE_BB_1 = 1;
    public static final int CODE_BC_2 = 2;
    public static final int CODE_BD_3 = 3;
    public static final int CODE_BE_4 = 4;
    public static final int CODE_BF_5 = 5;
    public static final int CODE_BG_6 = 6;
    public static final int CODE_BH_7 = 7;
    public static final int CODE_BI_8 = 8;
    public static final int CODE_BJ_9 = 9;
    public static final int CODE_BK_10 = 10;
    public static final int CODE_BL_11 = 11;
    public static final int CODE_BM_12 = 12;
    public static final int CODE_BN_13 = 13;
    public static final int CODE_BO_14 = 14;
    public static final int CODE_BP_15 = 15;
    public static final int CODE_BQ_16 = 16;
    public static final int CODE_BR_17 = 17;
    public static final int CODE_BS_18 = 18;
    public static final int CODE_BT_19 = 19;
    public static final int CODE_BU_1001 = 1001;
    /**
     * From here the suffix digit is the value, and these small codes reuse numbers already taken
     * above, even twice under one letter, as in CODE_P_1 and CODE_P_2 or CODE_R_3 and CODE_R_0.
     * Java inlines such compile-time constants into the classes that read them, so changing a
     * value needs those classes rebuilt.
     */
    public static final int CODE_B_1 = 1;
    public static final int CODE_BD_1 = 1;
    public static final int CODE_BE_2 = 2;
    public static final int CODE_BH_1 = 1;
    public static final int CODE_BI_2 = 2;
    public static final int CODE_C_2 = 2;
    public static final int CODE_F_1 = 1;
    public static final int CODE_G_2 = 2;
    public static final int CODE_H_3 = 3;
    public static final int CODE_I_1 = 1;
    public static final int CODE_J_2 = 2;
    public static final int CODE_K_0 = 0;
    public static final int CODE_L_1 = 1;
    public static final int CODE_M_2 = 2;
    public static final int CODE_O_1 = 1;
    public static final int CODE_P_1 = 1;
    public static final int CODE_P_2 = 2;
    public static final int CODE_Q_2 = 2;
    public static final int CODE_Q_3 = 3;
    public static final int CODE_R_3 = 3;
    public static final int CODE_R_0 = 0;
    public static final int CODE_S_1 = 1;
    public static final int CODE_T_3 = 3;
    public static final int CODE_U_1 = 1;
    public static final int CODE_V_2 = 2;
    public static final int CODE_W_3 = 3;
    public static final int CODE_X_4 = 4;
    public static final int CODE_Y_5 = 5;
    public static final int CODE_Z_6 = 6;
    /**
     * Paths are relative: none starts with a slash, and some span several segments under a module
     * prefix such as module_wheel/. Every host getter below returns a URL ending in '/', with or
     * without the privara.host override, so a path can follow a host directly.
     */
    public static final String VIDEO_SHOW_PATH = "videoshow";
    public static final String TOPIC_PATH = "topic";
    public static final String CHECKINS_HISTORY_PATH = "checkins_history";
    /**
     * Already begins with the android/ segment that getAndroidHost and getAndroidBaseUrl end with,
     * so joining it to either of them would repeat that segment.
     */
    public static final String CHECKINS_REWARD_PATH = "android/checkins_reward";
    public static final String TOPIC_SHOW_PATH = "topicshow";
    public static final String GAME_MUST_PLAY_PATH = "gamemustplay";
    public static final String GAME_TYPE_PATH = "gametype";
    public static final String TAG_TYPE_PATH = "tagtype";
    public static final String GAMES_LIST_PATH = "gameslist";
    public static final String MY_GAMES_PATH = "mygames";
    public static final String MATCH_GAMES_PATH = "match_games";
    public static final String MY_GAME_INFO_PATH = "my_gameinfo";
    public static final String GAME_SHOW_HEADER_PATH = "gameshowheader";
    public static final String SIGN_KEY = "key=YOUR_SIGN_KEY";
    public static final String ARTICLE_LIST_PATH = "articlelist";
    public static final String SEARCH_ARTICLE_PATH = "search_article";
    public static final String MALL_LIST_BY_GAME_PATH = "get_mall_list_by_game";
    public static final String QUERY_PRODUCT_PATH = "product/query_product";
    public static final String FORUM_GAME_LIST_PATH = "get_forum_game_list";
    public static final String ARTICLE_SERIES_PATH = "articleseries";
    public static final String ARTICLE_SHOW_PATH = "articleshow";
    public static final String USER_FAVORITE_PATH = "userfavorite";
    public static final String GAME_SHOW_PATH = "gameshow";
    public static final String GAME_VIDEOS_PATH = "gamevideos";
    public static final String GAME_VIDEO_SHOW_PATH = "gamevideoshow";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SYSTEM_FEEDBACK_PATH = "systemfeedback";
    public static final String UPDATE_VERSION_PATH = "updateversion";
    public static final String ADV_RECORD_PATH = "advrecord";
    public static final String GAME_DOWNLOAD_PATH = "gamedownload";
    public static final String DOWNLOAD_PLAT_PATH = "downloadplat";
    public static final String COMMENT_SCORE_PATH = "commentscore";
    public static final String GAME_TOOLS_PATH = "game_tools";
    public static final String COMMENT_PATH = "comment";
    public static final String COMMENT_PUBLISH_PATH = "commentpublish";
    public static final String COMMENT_UP_DOWN_PATH = "commentupdown";
    public static final String COMMENT_REPLYS_PATH = "commentreplys";
    public static final String COMMENT_REPLY_PATH = "commentreply";
    public static final String GET_GIFT_PATH = "getgift";
    public static final String GIFT_SHOW_PATH = "giftshow";
    public static final String GET_MY_GIFT_PATH = "getmygift";
    public static final String GET_CARD_PATH = "getcard";
    public static final String RULE_PATH = "rule";
    public static final String VERIFY_CODE_PATH = "verifyCode";
    public static final String ACTIVITY_GIFT_PATH = "activitygift";
    public static final String GET_ACTIVITY_PATH = "getactivity";
    public static final String ACTIVITY_SHOW_PATH = "activityshow";
    public static final String TAG_DISCOVERY_PATH = "tagdiscovery";
    public static final String SEARCH_KEYWORD_PATH = "searchkeyword";
    public static final String RECOMMEND_GAME_PATH = "recommendgame";
    public static final String GAME_ACTION_G = "g";
    public static final String ACTION_AH = "ah";
    public static final String GET_SHARE_PATH = "getshare";
    public static final String APP_VERSION = "3.1.2";
    public static final String MY_RESERVE_PATH = "my_reserve";
    public static final String ADD_RESERVE_PATH = "add_reserve";
    public static final String GIFT_GAME_COUNT_PATH = "module_relevance/get_gift_game_count";
    public static final String DELETE_RESERVE_PATH = "delete_reserve";
    public static final String SEARCH_GIFT_PATH = "search_gift";
    /**
     * Equals QUERY_PRODUCT_PATH with module_mall/ in front of it.
     */
    public static final String MALL_QUERY_PRODUCT_PATH = "module_mall/product/query_product";
    public static final String SEARCH_ACTIVITY_PATH = "search_activity";
    public static final String CONFIG_PATH = "config";
    public static final String CHECK_SESSION_PATH = "check_session";
    public static final String WORDS_PATH = "words";
    public static final String UPDATE_USER_CHANNEL_PATH = "service_push/backend/update_user_channel";
    public static final String UPLOAD_PIC_PATH = "module_android_activity/fileUpload/upload_pic";
    public static final String PERFECT_TASK_LIST_PATH = "perfect_task_list";
    public static final String ACTIVITY_TASK_LIST_PATH = "activity_task_list";
    public static final String ACTIVITY_TASK_DETAIL_PATH = "activity_task_detail";
    public static final String UPDATE_TASK_PROGRESS_PATH = "update_activity_task_progress";
    public static final String UPLOAD_TASK_SCREENSHOT_PATH = "upload_activity_task_screenshot";
    public static final String HOME_PATH = "home";
    public static final String USER_TASK_LIST_PATH = "user_task_list";
    public static final String IS_RESERVE_PATH = "is_reserve";
    public static final String WHEEL_QUERY_PATH = "module_wheel/wheel/query";
    public static final String WHEEL_QUERY_WIN_PATH = "module_wheel/wheel/querywin";
    public static final String WHEEL_RUN_PATH = "module_wheel/wheel/run";
    public static final String ACCOUNT_PRODUCT_UPDATE_PATH = "module_account/accountproduct/update";
    public static final String SUSPENSION_PATH = "suspension";
    /**
     * Ends inside a query string at 'uid=', so whatever is appended becomes the uid value rather
     * than another path segment.
     */
    public static final String AVATAR_PATH = "avatar?uid=";
    public static final String ADD_MY_GAME_PATH = "add_mygame";
    public static final String USER_INFO_PATH = "userinfo";
    /**
     * Holds the same string as ADD_MY_GAME_PATH. Equal string constants are interned by Java, so
     * the two are one object and == between them is true.
     */
    public static final String ADD_MY_GAME_ALT_PATH = "add_mygame";
    public static final String REMOVE_MY_GAME_PATH = "remove_mygame";
    public static final String MATCHING_FRIEND_PATH = "matching_friend";
    public static final String SEARCH_USER_PATH = "search_user";
    public static final String LAUNCH_PATH = "launch";
    public static final String STARTUP_PATH = "startup";
    public static final String LOGIN_PATH = "login";
    public static final String CREATE_PHONE_USER_PATH = "create_phone_user";
    public static final String RESET_PWD_PATH = "reset_pwd";
    public static final String MODIFY_MOBILE_PATH = "modify_mobile";
    public static final String VERIFY_MOBILE_PATH = "verify_mobile";
    public static final String VERIFY_NICKNAME_PATH = "verify_nickname";
    public static final String CHECK_PHONE_VERIFY_CODE_PATH = "check_phone_verifycode";
    public static final String SEND_PHONE_VERIFY_CODE_PATH = "send_phone_verifycode";
    public static final String MODIFY_USER_PATH = "modify_user";
    public static final String IS_FAVORITE_PATH = "is_exists_favorite";
    public static final String ADD_FAVORITE_PATH = "add_favorite";
    public static final String REMOVE_FAVORITE_PATH = "remove_favorite";
    public static final String GET_GIFT_BY_IDS_PATH = "getgiftbygids";
    public static final String GET_ACTIVITY_BY_IDS_PATH = "getactivitybygids";
    public static final String MY_FAVORITE_PATH = "my_favorite";
    public static final String CHECK_INFO_PATH = "checkinfo";
    public static final String USER_ID_ACTION = "getUserId";
    public static final String USER_FAVS_PATH = "userfavs";
    public static final String USER_SHOW_PATH = "usershow";
    public static final String MAIN_GAMES_PATH = "maingames";
    public static final String USER_PASSWD_PATH = "userpasswd";
    public static final String USER_AVATAR_PATH = "useravatar";
    public static final String USER_UPDATE_PATH = "userupdate";
    public static final String SLIDE_PATH = "slide";
    public static final String LIVE_PATH = "zhibo";
    public static final String GAME_FIRST_PATH = "gamefirst";
    public static final String ARTICLE_TRAILER_PATH = "articletrailer";
    public static final String VIDEO_PATH = "video";

    /**
     * 获取接口基础路径
     */
    public static String getHost() {
        // The ternary runs on every call, so the result follows the flag's current value. Under
        // the override only the root path '/' survives withHost, giving the override base plus
        // '/'.
        return withHost(DebugLogger.isLogcatEnabled() ? "http://test.api.gamehub.example/" : "http://android302.api.gamehub.example/");
    }

    /**
     * 获取 android 接口路径
     */
    public static String getAndroidHost() {
        // Same pair of URLs as getHost with an android/ segment added; getAndroidBaseUrl below
        // returns exactly the same strings.
        return withHost(DebugLogger.isLogcatEnabled() ? "http://test.api.gamehub.example/android/" : "http://android302.api.gamehub.example/android/");
    }

    public static String getAndroidBaseUrl() {
        return withHost(DebugLogger.isLogcatEnabled() ? "http://test.api.gamehub.example/android/" : "http://android302.api.gamehub.example/android/");
    }

    public static String getTaskHost() {
        // The two branches differ in host and port, but withHost drops both when the override is
        // set, leaving the override base followed by /module_task/.
        return withHost(DebugLogger.isLogcatEnabled() ? "http://203.0.113.10:58080/module_task/" : "http://android302.api.gamehub.example/module_task/");
    }

    public static String getGameHost() {
        // getGameHost and getCdnHost share their debug URL. getDownloadHost's debug URL is
        // getTaskHost's without its path, and getStaticHost has a port of its own. In the other
        // branch all four equal getHost's URL.
        return withHost(DebugLogger.isLogcatEnabled() ? "http://203.0.113.10:48080/" : "http://android302.api.gamehub.example/");
    }

    public static String getDownloadHost() {
        return withHost(DebugLogger.isLogcatEnabled() ? "http://203.0.113.10:58080/" : "http://android302.api.gamehub.example/");
    }

    public static String getCdnHost() {
        return withHost(DebugLogger.isLogcatEnabled() ? "http://203.0.113.10:48080/" : "http://android302.api.gamehub.example/");
    }

    public static String getStaticHost() {
        return withHost(DebugLogger.isLogcatEnabled() ? "http://203.0.113.10:3080/" : "http://android302.api.gamehub.example/");
    }

    /**
     * The given URL on the base that the system property privara.host names (e.g.
     * http://127.0.0.1:PORT) when it is set; its path is kept.
     */
    public static String withHost(String url) {
        // Read on every call; when the property is unset the URL is returned unchanged.
        String base = System.getProperty("privara.host");
        return base == null ? url : base.replaceAll("/+$", "") + url.replaceFirst("^\\w+://[^/]*", "");
    }

    /**
     * Hosts of the modules and web pages; the code names no address of their own, so they are the API host.
     */
    public static String getApiHost() { return getHost(); }
    /**
     * This getter and the eight after it, like getApiHost above, return getHost() unchanged on
     * each call. They follow its debug switch and override, and they end in '/' with no module
     * path.
     */
    public static String getForumHost() { return getHost(); }
    public static String getMallHost() { return getHost(); }
    public static String getSmsHost() { return getHost(); }
    public static String getPrizeHost() { return getHost(); }
    public static String getShareHost() { return getHost(); }
    public static String getPushHost() { return getHost(); }
    public static String getAccountHost() { return getHost(); }
    public static String getServerUrl() { return getHost(); }
    public static String getBaseUrl() { return getHost(); }
}
