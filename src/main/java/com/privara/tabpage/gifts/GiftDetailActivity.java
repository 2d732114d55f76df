/*
 * Shows one gift pack's detail page: onCreate builds a gift record from the launch extras, binds
 * the header and web views, shows only the progress layout and starts loadRunnable on its own
 * thread. Background work reports back through handler, and updateButton and setVisibilities
 * switch the page between its states. Claiming goes through a full-screen popup that takes a
 * verification code, which submitCode passes to ReceiveGiftThread while a progress dialog shows.
 */
package com.privara.tabpage.gifts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.AppBaseActivity;
import com.privara.R;
import com.privara.c.AppConstants;
import com.privara.common.widget.TitleBar;
import com.privara.e.DeviceState;
import com.privara.e.ImageUtils;
import com.privara.e.StringUtils;
import com.privara.e.ToastUtil;
import com.privara.libs.activity.ConsumeClickListener;
import com.privara.libs.b.ActivityInfo;
import com.privara.libs.c.HttpRequest;
import com.privara.libs.c.ImageOptionsFactory;
import com.privara.libs.c.ScreenUtils;
import com.privara.libs.c.StatisticsUtils;
import com.privara.libs.view.VideoChromeClient;
import com.privara.libs.view.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.List;

public class GiftDetailActivity extends AppBaseActivity {
	
	String giftDate;
	ActivityInfo gift;
	int position,leftCount;
	
	String giftKey;
	
	ImageLoader imageLoader;
	com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions=ImageOptionsFactory.create(R.drawable.loading_portrait_default, 15);
	SharedPreferences prefs;
	
	RelativeLayout rootLayout;
	ImageView headerIcon;
	TextView labelText,dateText;
	private TextView hintText,valueText;	
	private TextView actionButton;
	
	RelativeLayout progressLayout;
	VideoEnabledWebView webView;
	private RelativeLayout errorLayout;
	ImageView loadingImage;
	private ImageView emptyImage;
	
	PopupWindow popupWindow;
	private EditText codeInput;
	ImageView codeImage;
	
	ProgressDialog progressDialog;
	
	/**
	 * Message codes for handler, whose callback is built with this activity.
	 */
	private final int msgFetchGift=1,msgGetCode=2,
			msgReceiveOk=3,msgReceiveFail=4,
			msgNoNet=5,msgNetError=6,msgLoginRequired=7,
			msgRefresh=10,msgShowDialog=11;
	Handler handler=new Handler(new GiftHandlerCallback(this));
	
	/**
	 * Picks one of four looks for the hint, value and button, checked in order: expired first,
	 * then a non-empty card code, then the remaining count. For example a gift that is not
	 * expired, has no card code and a left count of 3 shows 3 in orange with an active claim
	 * button; with a count of 0 it shows gray and that branch attaches no listener.
	 */
	final void updateButton(){
		if(gift.isExpired()){
			hintText.setText("剩余：");
			valueText.setText(gift.getLeftCount()+"");
			valueText.setTextColor(getResources().getColor(R.drawable.text_gray));
			
			actionButton.setText("已过期");
			actionButton.setBackgroundResource(R.drawable.shape_button_gray_bg);
			actionButton.setTextColor(getResources().getColor(R.drawable.text_gray));
		}else{
			// Once a card code is present the value shows it and the button becomes a copy action,
			// whatever the remaining count.
			if(!HttpRequest.isEmpty(gift.getCardCode())){
				hintText.setText("卡号：");
				valueText.setText(gift.getCardCode()+"");
				valueText.setTextColor(getResources().getColor(R.drawable.text_orange));
				
				actionButton.setText("复制卡号");
				actionButton.setBackgroundResource(R.drawable.selector_orange_bg);
				actionButton.setTextColor(getResources().getColor(R.drawable.text_white));
				actionButton.setOnClickListener(new GiftActionClickListener(this));
			}else{
				if(gift.getLeftCount()>0){
					hintText.setText("剩余：");
					valueText.setText(gift.getLeftCount()+"");
					valueText.setTextColor(getResources().getColor(R.drawable.text_orange));
					
					actionButton.setText("立刻领号");
					actionButton.setBackgroundResource(R.drawable.selector_orange_bg);
					actionButton.setTextColor(getResources().getColor(R.drawable.text_white));
					actionButton.setOnClickListener(new GiftActionClickListener(this));
				}else{
					hintText.setText("剩余：");
					valueText.setText(gift.getLeftCount()+"");
					valueText.setTextColor(getResources().getColor(R.drawable.text_gray));
					
					actionButton.setText("已领完");
					actionButton.setBackgroundResource(R.drawable.shape_button_gray_bg);
					actionButton.setTextColor(getResources().getColor(R.drawable.text_gray));
				}	
			}
		}
		// Setting a background resource can replace a view's padding with the drawable's own, so
		// the 15 by 5 dp padding is reapplied after every branch.
		actionButton.setPadding(ScreenUtils.dp2px(this, 15.0F), ScreenUtils.dp2px(this, 5.0F),
				ScreenUtils.dp2px(this, 15.0F), ScreenUtils.dp2px(this, 5.0F));
	}
	
	/**
	 * Arguments are View visibility constants in the order progress, web view, error, empty.
	 */
	final void setVisibilities(int vProgress,int vWebview,int vError,int vEmpty){
		webView.setVisibility(vWebview);
		errorLayout.setVisibility(vError);
		emptyImage.setVisibility(vEmpty);
		progressLayout.setVisibility(vProgress);
	}		
	    
	/**
	 * The extra keys written here are the ones onCreate reads. The transition is overridden only
	 * when neither animation id is -1, and a null activity does nothing.
	 */
	public static void start(Activity activity,int id,String title,String date,
			int position,int leftCount,int inAnim,int outAnim){
		if(activity!=null){
			Intent intent=new Intent(activity,GiftDetailActivity.class);
			intent.putExtra("gfid", id);
			intent.putExtra("title", title);
			intent.putExtra("date", date);
			intent.putExtra("position", position);
			intent.putExtra("left_count", leftCount);
			activity.startActivity(intent);
			if(inAnim!=-1&&outAnim!=-1) activity.overridePendingTransition(inAnim, outAnim);
		}
	}
	
	final void showToast(String msg){
		ToastUtil.show(this, msg);
	}
	
	/**
	 * Builds and shows the popup only while popupWindow is null, so a call while it exists does
	 * nothing. The code image is drawn from giftKey and the stored g_key preference.
	 */
	final void showCodeDialog(){
		if(popupWindow==null){
			View view=LayoutInflater.from(this).inflate(R.layout.layout_popup_gift, null);
			RelativeLayout bgLayout=(RelativeLayout) view.findViewById(R.id.popgift_layout_bg);
			LinearLayout contentLayout=(LinearLayout) view.findViewById(R.id.popgift_layout_root);
			codeInput=(EditText) view.findViewById(R.id.popgift_edit_code);
			codeImage=(ImageView) view.findViewById(R.id.popgift_img_code);
			TextView actionButton=(TextView) view.findViewById(R.id.popgift_btn_action);
			
			//点击背景关闭浮层
			bgLayout.setOnClickListener(new PopupBackgroundClickListener(this));
			//防止点击到浮层时被关掉
			contentLayout.setOnClickListener(new ConsumeClickListener());
			//显示验证码
			codeImage.setImageBitmap(StringUtils.createCodeImage(giftKey, prefs.getString("g_key", "")));
			codeImage.setOnClickListener(new CodeImageClickListener(this));
			//领取按钮
			actionButton.setOnClickListener(new SubmitCodeClickListener(this));
			
			// A focusable full-screen popup whose background layout fills it, so taps outside the
			// content reach bgLayout and close it.
			popupWindow=new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
			//动画效果
			popupWindow.setAnimationStyle(R.style.popMenuAnim);
			popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
			popupWindow.setOnDismissListener(new PopupDismissListener(this));
		
			// The keyboard is requested after the popup is shown, so the input field is already on
			// screen.
			DeviceState.showKeyboard(codeInput);
			codeInput.setOnEditorActionListener(new CodeEditorActionListener(this));
		}
	}
	
	/**
	 * Trims the typed code; a blank result only shows a toast, otherwise a progress dialog opens
	 * and ReceiveGiftThread gets the code off the main thread. The dialog is kept in a field where
	 * other code in this class can reach it.
	 */
	final void submitCode(){
		String verificationCode=codeInput.getText().toString().trim();
		if(TextUtils.isEmpty(verificationCode)){
			ToastUtil.show(this, "请输入验证码");
		}else{
			progressDialog=ProgressDialog.show(this, "正在领取", "正在领取礼包，请稍候...");
			new ReceiveGiftThread(this, verificationCode).start();
		}
	}
	
	@Override
	public String getPageName() {
		return "礼包详情";
	}
	
	/**
	 * While the popup exists, back dismisses it instead of leaving the page.
	 */
	@Override
	public void onBackPressed() {
		if(popupWindow!=null) popupWindow.dismiss();
		else super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View rootView=LayoutInflater.from(this).inflate(R.layout.activity_gift_web, null);
		setContentView(rootView);
		
		titleBar=new TitleBar(rootView);
		titleBar.setTitle(R.string.act_gift_detail);
		titleBar.setRightText(2131099896);
		titleBar.setBackIcon(2130837974);
		titleBar.setListener(new GiftTitleListener(this));
		
		Intent intent=getIntent();
		// A missing gfid extra gives id 0; position and left_count also default to 0.
		gift=new ActivityInfo(2, intent.getIntExtra("gfid", 0));
		gift.setDate(intent.getStringExtra("date"));
		gift.setTitle(intent.getStringExtra("title"));
		position=intent.getIntExtra("position", 0);
		leftCount=intent.getIntExtra("left_count", 0);
		
		StatisticsUtils.onEvent(GiftDetailActivity.this, "giftClickEvent",
				"礼包+ID", gift.getTitle()+"："+gift.getId());
		
		// This global flag is cleared each time the page is created.
		AppConstants.giftChanged=false;
		
		imageLoader=ImageLoader.getInstance();
		prefs = GiftDetailActivity.this.getSharedPreferences("com.privara",Context.MODE_PRIVATE);
		
		//绑定视图
		rootLayout=(RelativeLayout) findViewById(R.id.layout_root);
		headerIcon=(ImageView) findViewById(R.id.gifthd_img_icon);
		labelText=(TextView) findViewById(R.id.gifthd_text_label);
		dateText=(TextView) findViewById(R.id.gifthd_text_date);
		hintText=(TextView) findViewById(R.id.gifthd_text_hint);
		valueText=(TextView) findViewById(R.id.gifthd_text_value);
		actionButton=(TextView) findViewById(R.id.gifthd_btn_action);
		progressLayout=(RelativeLayout) findViewById(R.id.layout_progress);
		webView=(VideoEnabledWebView) findViewById(R.id.gift_webview);
		errorLayout=(RelativeLayout) findViewById(R.id.gamelist_layout_error);
		loadingImage=(ImageView) findViewById(R.id.img_loading);
		emptyImage=(ImageView) findViewById(R.id.gift_img_empty);
		FrameLayout nonVideoLayout = (FrameLayout) findViewById(R.id.videoLayout);
		
		ImageUtils.setupLoading(loadingImage);
		
		final List<View> layouts=new ArrayList<View>();
		layouts.add(progressLayout);
		VideoChromeClient webChromeClient=new VideoChromeClient(layouts, 
				nonVideoLayout, null, webView);
		webView.setWebChromeClient(webChromeClient);
		
		//页面加载效果
		webView.setWebViewClient(new GiftWebViewClient(this));
		
		// Initial state: only the progress layout is visible while the loading animation starts.
		setVisibilities(View.VISIBLE, View.GONE, View.GONE, View.GONE);
		// The load thread starts only after all views and clients are set, so fields it may read
		// are already assigned.
		ImageUtils.startLoading(loadingImage);
		
		new Thread(loadRunnable).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through onBackPressed, so an open popup is dismissed rather than the page
		// closed; the event is consumed and the slide-right transition is applied in either case.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			onBackPressed();
			overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("礼包详情");
		MobclickAgent.onPause(this);
		try {
			// The web view's onPause is looked up by reflection; any failure, including a missing
			// method, is caught and printed, so pausing never throws. onResume below works the
			// same way.
			webView.getClass().getMethod("onPause").invoke(webView,(Object[])null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("礼包详情");
		MobclickAgent.onResume(this);
		try {
			webView.getClass().getMethod("onResume").invoke(webView,(Object[])null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Field initializers run when the activity object is constructed, before onCreate, so these
	 * runnables exist first and the null assigned to titleBar cannot overwrite the one set in
	 * onCreate.
	 */
	Runnable loadRunnable=new LoadGiftRunnable(this);
	
	Runnable refreshRunnable=new RefreshGiftRunnable(this);
	
	TitleBar titleBar = null;	
	
}
