/*
 * The same four-target share grid as ShareMenu, but without any loading. The caller must supply
 * content through setShareItem, and until then show does nothing. show opens the popup only for a
 * logged-in user with an item set. A tap shares to the chosen platform with the share-code flag
 * always false and no analytics, then hides the popup.
 */
package com.privara.module.share2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.model.GuideStep;
import com.privara.model.ShareInfo;
import com.privara.module.share.QqShareHelper;
import com.privara.module.share.QzoneShareHelper;
import com.privara.module.share.WeChatShareThread;
import com.privara.module.share.target.ShareTargetAdapter;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SimpleShareMenu extends BaseSharePopup implements AdapterView.OnItemClickListener {

	private Activity activity;
	
	private ShareInfo shareItem;
	
	@SuppressWarnings("unused")
	private boolean sharing = false;

	private QqShareHelper qqShare = null;
	private QzoneShareHelper qzoneShare = null;
	private WeChatShareThread weixinShare = null;
	
	public SimpleShareMenu(Activity activity) {
		// Uses the activity's decor view as the popup's parent; activity is assigned only after
		// the chained constructor has built the grid.
		this(activity, activity.getWindow().getDecorView());
		
		this.activity = activity;
	}

	public SimpleShareMenu(Context context, View parentView) {
		super(context, parentView);
		
		initView();
	}

	private void initView() {
		// 主视图内容
		ShareTargetAdapter adapter	= new ShareTargetAdapter(context);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		
		// 分享相应的平台选项
		List<GuideStep> list = buildShareOptions();
		adapter.setData(list);
	}
	
	/**
	 * onItemClick maps positions 0–3 to these entries in this order.
	 */
	private List<GuideStep> buildShareOptions() {
		List<GuideStep> list = new ArrayList<GuideStep>();
		
		list.add(new GuideStep("微信", R.drawable.ic_share_weixi));
		list.add(new GuideStep("朋友圈", R.drawable.ic_share_weixi_friend));
		list.add(new GuideStep("QQ", R.drawable.ic_share_qq));
		list.add(new GuideStep("QQ空间", R.drawable.ic_share_qqzone));
		
		return list;
	}
	
	private void initQqShare() {
		qqShare = new QqShareHelper() {
			@Override
			protected void onShareComplete() {
				resetShare();
				ToastUtils.showShort("QQ分享成功！");
			}
			
			@Override
			protected void onShareFailed() {
				ToastUtils.showShort("QQ分享失败，请稍后再试...");
			}
		};
	}
	
	private void initQzoneShare() {
		qzoneShare = new QzoneShareHelper() {
			@Override
			protected void onShareComplete() {
				resetShare();
				ToastUtils.showShort("QQ空间分享成功！");
			}
			
			@Override
			protected void onShareFailed() {
				ToastUtils.showShort("QQ空间分享失败，请稍后再试...");
			}
		};
	}
	
	private void initWeixinShare() {
		weixinShare = new WeChatShareThread() {
			@Override
			protected void onWxSuccess() {
				ToastUtils.showShort("微信分享成功！");
			}
			
			@Override
			protected void onWxFailed() {
				ToastUtils.showShort("微信分享失败，请稍后再试...");
			}
		};
	}
	
	/**
	 * Called after QQ and Qzone succeed; its body is empty.
	 */
	private void resetShare() {
	}
	
	/**
	 * 设置分享的内容信息
	 * 
	 * @param shareItem 分享的内容信息
	 */
	public void setShareItem(ShareInfo shareItem) {
		// The bar is completed even when null is passed, in which case show stays closed.
		progressBar.completeWithFade();
		this.shareItem = shareItem;
	}
	
	@Override
	public void show() {
		if(UserCenter.getInstance().isLoggedIn()) {
			// For a logged-in user with no item, show silently does nothing.
			if(shareItem != null) {
				super.show();
			}
		} else {
			ToastUtils.showShort("请先登录");
			LoginActivity.start2(activity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Taps are ignored until an item is set; no load is started here.
		if(shareItem == null) {
			return;
		}
		
		switch(pos) {
			case 0: {	// 微信
				initWeixinShare();
				// The third argument picks the WeChat target: 0 here, 1 for Moments in the next
				// case.
				weixinShare.share(activity, shareItem, 0, false);
				
				hide();
				break;
			}

			case 1: {	// 微信朋友圈
				initWeixinShare();
				weixinShare.share(activity, shareItem, 1, false);
				
				hide();
				break;
			}

			case 2: {	// qq
				initQqShare();
				qqShare.share(activity, shareItem, false);
				
				hide();
				break;
			}

			case 3: {	// qqzone
				initQzoneShare();
				qzoneShare.share(activity, shareItem, false);
				
				hide();
				break;
			}
			
			// Positions beyond 3 do nothing.
			default:
				break;
		}
	}
}
