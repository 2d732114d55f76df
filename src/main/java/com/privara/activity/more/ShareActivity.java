/*
 * Share screen: launch passes a content type and link id, and buildShareUrl turns them into a
 * getshare request. onCreate reads the extras, sets up the WeChat and Weibo SDK objects, binds the
 * views and starts wxShareTask on a background thread. Sina and Tencent authorisation is read from
 * the "com.privara" preferences using keys ending in userId, and is checked again on every resume
 * to update the icons. shareHelper is a static reference that exists only between onCreate and
 * onDestroy.
 */
package com.privara.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.common.widget.TitleBar;
import com.privara.contacts.UserSession;
import com.privara.libs.bean.UserInfo;
import com.privara.libs.utils.HttpUtils;
import com.privara.libs.utils.ImageOptionsUtils;
import com.privara.util.ImageUtils;

/**
 * 分享
 * 
 * 支持微信、新浪微博、腾讯微博
 */
public class ShareActivity extends Activity implements com.sina.weibo.sdk.api.a.j {

	/**
	 * Static so that code outside the activity can reach it; it is null before onCreate and after
	 * onDestroy, so users must check for null.
	 */
	public static ProgressCallback shareHelper;

	ImageView sinaIcon;

	private TextView hintText;

	private int shareType;
	private int linkId;

	UserInfo userInfo;

	ImageLoader imageLoader;

	int userId;

	SharedPreferences prefs;

	com.tencent.mm.sdk.openapi.h wxApi;

	com.sina.weibo.sdk.a.b_2 weiboAuth;

	com.sina.weibo.sdk.a.a.a_2 weiboSsoHandler;

	private com.sina.weibo.sdk.api.a.k weiboApi;

	ImageView weiboIcon;

	TextView titleText;

	EditText contentEdit;

	ImageView sinaShareIcon;

	ImageView tencentShareIcon;

	private ImageView wxShareIcon;

	private ImageView qqShareIcon;

	private RelativeLayout contentLayout;

	private RelativeLayout progressLayout;

	private final int MAX_WEIBO_LENGTH = 140;

	private final int MAX_TEXT_LENGTH = 150;

	com.nostra13.universalimageloader.core.DisplayImageOptions defaultImage = ImageOptionsUtils.create(R.drawable.nopic, 20);

	boolean sinaAuthed = false;

	boolean tencentAuthed = false;

	/**
	 * Type codes 1 to 8 choose the query parameter name in buildShareUrl; codes 9 and 10 are
	 * handled there as plain numbers.
	 */
	private final int TYPE_AGNID = 1;

	private final int TYPE_ATID = 2;

	private final int TYPE_GFID = 3;

	private final int TYPE_GID = 4;

	private final int TYPE_GNID = 5;

	private final int TYPE_GOID = 6;

	private final int TYPE_GUID = 7;

	private final int TYPE_GVID = 8;

	Handler handler = new Handler(new ShareHandlerCallback(this));

	private TitleBar titleBar = null;

	Runnable wxShareTask = new WxShareTask(this);

	Runnable sinaShareTask = new SinaShareTask(this);

	Runnable tencentShareTask = new TencentShareTask(this);

	/**
	 * 
	 * 要显示的视图初始化
	 * 
	 */
	private void bindViews() {

		weiboIcon = (ImageView) findViewById(R.id.share_weibo_icon);
		titleText = (TextView) findViewById(R.id.share_title_text);
		contentEdit = (EditText) findViewById(R.id.share_content_edit);
		sinaShareIcon = (ImageView) findViewById(R.id.share_sina_icon);
		tencentShareIcon = (ImageView) findViewById(R.id.share_tencent_icon);
		wxShareIcon = (ImageView) findViewById(R.id.share_wx_icon);
		qqShareIcon = (ImageView) findViewById(R.id.share_qq_icon);
		contentLayout = (RelativeLayout) findViewById(R.id.share_html_layout);
		hintText = (TextView) findViewById(R.id.share_text_hint);

		progressLayout = (RelativeLayout) findViewById(R.id.my_fav_loading);
		sinaIcon = (ImageView) findViewById(R.id.iv_loading);
		// The loading animation starts as soon as the views are bound.
		ImageUtils.showLoading(sinaIcon);

		// refreshAuthIcons reads prefs and userId, so onCreate must assign both before calling
		// bindViews.
		refreshAuthIcons();

		sinaShareIcon.setOnClickListener(new SinaIconClickListener(this));

		tencentShareIcon.setOnClickListener(new TencentIconClickListener(this));

		wxShareIcon.setOnClickListener(new WxIconClickListener(this));

		qqShareIcon.setOnClickListener(new QqIconClickListener(this));

		contentEdit.addTextChangedListener(new ContentTextWatcher(this));

	}

	/**
	 * 设置各个view的显示隐藏
	 * 
	 * @param htmlLayout
	 * @param progress
	 * @param noContent
	 */
	final void setSectionVisibility(int htmlLayout, int progress, int noContent) {
		contentLayout.setVisibility(htmlLayout);
		progressLayout.setVisibility(progress);
		hintText.setVisibility(noContent);
	}

	/**
	 * 
	 * 分享内容启动
	 * 
	 * @param activity
	 *            来源activity
	 * @param type
	 *            分享的类型
	 * @param linkid
	 *            分享的linkid
	 * @param inAnim
	 *            进入动画
	 * @param outAnim
	 *            退出动画
	 */
	public static void launch(Activity activity, int type, int linkid, int inAnim, int outAnim) {
		// A null activity does nothing. If either animation is -1, the default transition is kept.
		if (activity != null) {
			Intent intent = new Intent(activity, ShareActivity.class);
			intent.putExtra("share_type", type);
			intent.putExtra("linkid", linkid);
			activity.startActivity(intent);
			if (inAnim != -1 && outAnim != -1) {
				activity.overridePendingTransition(inAnim, outAnim);
			}
		}
	}

	private void refreshAuthIcons() {
		// 新浪认证是否过期
		if (prefs.getBoolean("config_sina_hasauth" + userId, false)) {
			if (System.currentTimeMillis() < prefs.getLong("config_sina_expire" + userId, 0)) {
				sinaShareIcon.setImageResource(R.drawable.share_sina);
				sinaAuthed = true;
			}
		}

		// 腾讯认证是否过期
		if (prefs.getBoolean("config_tencent_hasauth" + userId, false)) {
			// Tencent's expiry is auth time plus lifetime, in seconds. For example, auth_time 1000
			// and expire 7200 stay valid while currentTimeMillis/1000 is below 8200.
			if (System.currentTimeMillis() / 1000 < prefs.getLong("config_tencent_auth_time" + userId, 0)
					+ prefs.getLong("config_tencent_expire" + userId, 0)) {
				tencentShareIcon.setImageResource(R.drawable.share_qq);
				tencentAuthed = true;
			}
		}
	}

	/**
	 * 请求分享内容
	 * 
	 * @return
	 */
	final String buildShareUrl() {
		// share_type defaults to 0 when the extra is missing, which sends the request with no
		// parameters.
		if (shareType == 0) {
			return HttpUtils.request("http://dev.api.example/android/getshare", null, "key=YOUR_API_KEY");
		} else {
			StringBuilder paramBuilder = new StringBuilder();
			switch (shareType) {
				case TYPE_AGNID:
					paramBuilder.append("agnid=");
					break;
				case TYPE_ATID:
					paramBuilder.append("atid=");
					break;
				case TYPE_GFID:
					paramBuilder.append("gfid=");
					break;
				case TYPE_GID:
					paramBuilder.append("gid=");
					break;
				case TYPE_GNID:
					paramBuilder.append("gnid=");
					break;
				case TYPE_GOID:
					paramBuilder.append("goid=");
					break;
				case TYPE_GUID:
					paramBuilder.append("guid=");
					break;
				case TYPE_GVID:
					paramBuilder.append("gvid=");
					break;
				case 9:
					paramBuilder.append("tid=");
					break;
				case 10:
					paramBuilder.append("vid=");
					break;
				default:
					break;
			}
			// For example, shareType 4 with linkId 57 gives "gid=57&version=2.8.1"; a type outside
			// 1 to 10 adds no name and gives "57&version=2.8.1".
			paramBuilder.append(linkId).append("&version=").append("2.8.1");
			return HttpUtils.request("http://dev.api.example/android/getshare", paramBuilder.toString(), "key=YOUR_API_KEY");
		}
	}

	/**
	 * 处理微博发送结果回调
	 */
	@Override
	public void a(com.sina.weibo.sdk.api.a.e_2 paramBaseResponse) {
		// Shows a toast for response values 0, 1 and 2; any other value is silently ignored.
		switch (paramBaseResponse.b) {
			case 0:
				Toast.makeText(this, "Sina Response: ERR_OK", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(this, "Sina Response: ERR_CANCEL", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(this, "Sina Response: ERR_FAIL", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * 
	 * 微博回调处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (weiboSsoHandler != null) {
			weiboSsoHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		View v = LayoutInflater.from(this).inflate(R.layout.more_share, null);
		setContentView(v);

		titleBar = new TitleBar(v);
		titleBar.setTitle(R.string.share_share_str);
		titleBar.setLeftIcon(R.drawable.public_share_back_btn);
		titleBar.setRightIcon(R.drawable.public_share);
		titleBar.setOnLeftClickListener(new TitleBarClickListener(this));

		Intent intent = getIntent();
		shareType = intent.getIntExtra("share_type", 0);
		linkId = intent.getIntExtra("linkid", 0);

		// shareHelper is set before wxShareTask starts, so it is available while that task runs.
		shareHelper = new ProgressCallback(this);

		userId = UserSession.getUserId();
		// The same preferences file and userId are used for every auth key that refreshAuthIcons
		// reads.
		prefs = getSharedPreferences("com.privara", Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		/*
		 * 初始化微信相关的东西
		 */

		wxApi = com.tencent.mm.sdk.openapi.s.a(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.a("YOUR_WECHAT_APP_ID");

		/*
		 * 初始化新浪微博相关的东西
		 */
		weiboAuth = new com.sina.weibo.sdk.a.b_2(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		weiboApi = com.sina.weibo.sdk.api.a.w.a(this, "YOUR_WEIBO_APP_KEY");

		/*
		 * 初始化view
		 */
		bindViews();

		/*
		 * 分享之前的准备
		 */

		new Thread(wxShareTask).start();

		/*
		 * 微博回调处理
		 */
		if (savedInstanceState != null) {
			// The launching Intent is passed to weiboApi only when the activity is recreated from
			// saved state; later Intents arrive through onNewIntent.
			weiboApi.a(getIntent(), this);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and closes the screen with the down-up animation; other keys fall
		// through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressed();
			ShareActivity.this.overridePendingTransition(R.anim.in_down_up, R.anim.out_down_up);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new Intent delivered to this activity is passed to weiboApi along with the
		// activity.
		weiboApi.a(intent, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分享");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("分享");
		MobclickAgent.onResume(this);
		// Checking again on resume updates the icons after the user returns from another screen,
		// such as authorisation.
		refreshAuthIcons();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static reference is cleared so it does not outlive this activity instance.
		shareHelper = null;
	}

}
