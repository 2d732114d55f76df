/*
 * Holds the preference key names and accessors for ten named SharedPreferences files, all opened
 * in private mode from the application context. Keys and files are not linked here, so each caller
 * decides which file a key is read from and written to. A key written to one file is not seen when
 * reading another.
 */
package com.privara.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.privara.App;

public class PrefsManager {
	/**
	 * Key strings are what is stored on disk, so changing a value here makes data saved under the
	 * old string unreachable; the mixed snake_case and camelCase values have to stay exactly as
	 * they are.
	 */
	public static final String KEY_GIFT_CODE = "gift_code";

	public static final String KEY_CONFIG_LAST_CHECK = "config_last_check";
	/**
	 * Ends in an underscore; any key built by appending to it must keep this exact text to find
	 * data saved earlier.
	 */
	public static final String KEY_CONFIG_CATEGORY_GAMECOUNT_PREFIX = "config_category_gamecount_";

	public static final String KEY_SERVICE_TEL = "service_tel";
	public static final String KEY_SEARCH_HINT = "search_hint";
	public static final String KEY_LAST_VERSION = "last_version";
	public static final String KEY_IS_CONTENT_FLOW_OPEN = "isContentFlowOpen";
	public static final String KEY_B_GUIDE_START = "bGuideStart";
	public static final String KEY_B_GUIDE_SIDE = "bGuideSide";
	public static final String KEY_B_GUIDE_SIGN = "bGuideSign";
	public static final String KEY_B_GUIDE_RMB = "bGuideRmb";
	public static final String KEY_B_HINT_SEND = "bHintSend";
	public static final String KEY_B_HINT_FLOAT_LONG = "bHintFloatLong";
	public static final String KEY_LAST_CHECK_MONEY = "lastCheckMoney";

	public static final String KEY_LAST_CHECK_CONTENTFLOW = "lastCheckContentflow";
	public static final String KEY_LAST_CHECK_LOGIN = "lastCheckLogin";
	public static final String KEY_LAST_MATCH_TIME = "lastMatchTime";
	public static final String KEY_LAST_IMAGE_UPDATE = "lastImageUpdate";
	public static final String KEY_LAST_IMAGE_NUMS = "lastImageNums";
	public static final String KEY_LAST_IMAGE_LINK_TYPE = "lastImageLinkType";
	public static final String KEY_LAST_IMAGE_LINK_ID = "lastImageLinkId";
	public static final String KEY_IS_FIRST_OPEN = "isFirstOpen";
	public static final String KEY_ENCODED_W = "resu_yenom";
	public static final String KEY_ENCODED_X = "resu_bmr";
	public static final String KEY_LAST_PAGE = "last_page";
	public static final String KEY_LAST_PAGE_KEY = "last_page_key";
	public static final String KEY_ACCOUNT = "account";
	public static final String KEY_LAST_PAGE_VALUE = "last_page_value";

	public static final String KEY_LAST_POPADV = "last_popadv";
	public static final String KEY_LAST_POPADV_CHECK = "last_popadv_check";
	public static final String KEY_HINT_FIRST_RMB = "hint_firstrmb";
	public static final String KEY_GET_RMB = "get_rmb";
	public static final String KEY_CONTENT_LASTV = "content_lastv";
	public static final String KEY_DOWNLOAD_ID = "download_id";

	public static final String KEY_DOWNLOAD_FILE = "download_file";
	public static final String KEY_SESSION = "session";
	public static final String KEY_UID = "uid";
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";
	public static final String KEY_DISTRICT = "district";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_LAST_VERIFY = "last_verify";
	public static final String KEY_LAST_VERIFY_TIME = "last_verify_time";
	public static final String KEY_LAST_PROMOTER_VERIFY_TIME = "last_promoter_verify_time";
	public static final String KEY_IS_NEED_NICK = "is_need_nick";
	public static final String KEY_IS_VERIFY_SMS = "isVerfiySms";

	public static final String KEY_DBG_LOG = "dbg_log";
	public static final String KEY_DBG_ERR = "dbg_err";
	public static final String KEY_DBG_DBG = "dbg_dbg";
	public static final String KEY_DBG_WRN = "dbg_wrn";
	public static final String KEY_DBG_NET = "dbg_net";
	public static final String KEY_DBG_IMS = "dbg_ims";
	public static final String KEY_DBG_SAVE = "dbg_save";
	public static final String KEY_DBG_TEST = "dbg_test";

	public static final String KEY_SETTING_PUSH = "setting_push";
	public static final String KEY_SETTING_FLOAT = "setting__float";
	public static final String KEY_SETTING_FLOAT_SINGLE = "setting_float_single";

	public static final String KEY_GETUI_PUSH_CHANNEL = "getuipush_channel";

	public static final String KEY_CONFIG_IS_OPEN = "config_isopen";

	/**
	 * getSharedPreferences returns one cached instance per file name within a process, so calling
	 * these accessors repeatedly is cheap and edits made through one call are seen through
	 * another. None of the accessors checks App.getContext(), so a null context throws
	 * NullPointerException.
	 */
	public static SharedPreferences getAccountPrefs() {
		// MODE_PRIVATE limits the file to this app's own user id.
		return App.getContext().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getRegistTmpPrefs() {
		return App.getContext().getSharedPreferences("regist_tmp",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences getDebugPrefs() {
		return App.getContext().getSharedPreferences("debugs", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSharesPrefs() {
		return App.getContext().getSharedPreferences("shares", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getSettingsPrefs() {
		return App.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getConfigsPrefs() {
		return App.getContext().getSharedPreferences("configs", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getRecordsPrefs() {
		return App.getContext().getSharedPreferences("records", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getLegacyPrefs() {
		return App.getContext().getSharedPreferences("skcalb", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getChargeValuesPrefs() {
		return App.getContext().getSharedPreferences("charge_values", Context.MODE_PRIVATE);
	}

	public static SharedPreferences getTmpPrefs() {
		return App.getContext().getSharedPreferences("tmp", Context.MODE_PRIVATE);
	}
}
