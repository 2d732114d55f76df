/*
 * Popup grid of four share targets that loads the share content on demand and then sends it to the
 * chosen platform. The Activity constructor picks the loader by productType: above 1000 a
 * PromotionIndexScheduler, otherwise a ShareTypeRequest. show and onItemClick start a load
 * whenever shareItem is null. Both loaders' callbacks stop the progress bar, clear loading and
 * store the item, and a rejected item closes the menu. A click with an item present stamps its
 * share type, builds a fresh platform helper, shares, reports to Analytics and hides the popup.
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
import com.privara.module.account2.PromotionIndexScheduler;
import com.privara.module.share.QqShareHelper;
import com.privara.module.share.QzoneShareHelper;
import com.privara.module.share.ShareTypeRequest;
import com.privara.module.share.WeChatShareThread;
import com.privara.module.share.target.ShareTargetAdapter;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareMenu extends BaseSharePopup implements AdapterView.OnItemClickListener {

	private Activity activity;
	
	/**
	 * The Activity constructor assigns exactly one of these two loaders, chosen by productType.
	 */
	private ShareTypeRequest channelLoader = null;
	private PromotionIndexScheduler productLoader;
	
	private int productType;
	private String productCode;
	
	private ShareInfo shareItem;
	/**
	 * Stops onItemClick from starting a second request while one is still in flight.
	 */
	private boolean loading = false;

	/**
	 * Set by verifyItem when the description ends with an invite-code marker; WeChat and QQ
	 * receive it, but Qzone always gets false.
	 */
	private boolean hasShareCode = false;

	private QqShareHelper qqShare = null;
	private QzoneShareHelper qzoneShare = null;
	private WeChatShareThread weixinShare = null;
	
	public ShareMenu(Activity activity, int productType, String productCode) {
		// Chains to the Context constructor so the grid is built first; the fields below are
		// assigned afterwards.
		this(activity, activity.getWindow().getDecorView());
		
		this.activity = activity;
		this.productType = productType;
		this.productCode = productCode;
		
		// For example, productType 1001 loads a promotion by product code, while 1000 or below
		// calls requestShare with the type and code.
		if(productType > 1000) {
			productLoader = new PromotionIndexScheduler() {
				protected void onShareInfoLoaded(ShareInfo data, boolean fromCache) {
					progressBar.completeWithFade();
					loading = false;
					shareItem = data;
					
					// A rejected item stays stored in shareItem, so a later show verifies it again
					// and hides again.
					if(!verifyItem())
						hide();
				}
				
				@Override
				protected void onFailed(int errcode, String errmsg) {
					progressBar.completeWithFade();
					loading = false;
					// Clearing shareItem lets the next show or click retry the load.
					shareItem = null;
					
					ToastUtils.showShort(errmsg);
				}
				
				@Override
				protected void onSuccess(Object data, boolean fromCache) {
					onShareInfoLoaded((ShareInfo) data, fromCache);
				}
			};
		} else {
			channelLoader = new ShareTypeRequest() {
				protected void onShareInfoLoaded(ShareInfo data, boolean fromCache) {
					progressBar.completeWithFade();
					loading = false;
					shareItem = data;
					
					if(!verifyItem())
						hide();
				}
				
				@Override
				protected void onFailed(int errcode, String errmsg) {
					progressBar.completeWithFade();
					loading = false;
					shareItem = null;
					
					ToastUtils.showShort(errmsg);
				}
				
				@Override
				protected void onSuccess(Object data, boolean fromCache) {
					onShareInfoLoaded((ShareInfo) data, fromCache);
				}
			};
		}
	}
	
	public ShareMenu(Context context, View parentView) {
		super(context, parentView);
		
		initView();
	}
	
	private void reportShare(String target, int shareType) {
		// A non-null channelLoader means productType is 1000 or below, so the type name comes from
		// it; otherwise a fixed promotion label is used. The value is sent as "name->target".
		if(channelLoader != null) {
			String msg = channelLoader.getTypeName(shareType);
			Analytics.trackEventWithAttribute(activity, "shareEvent", "类型+分享到", msg + "->" + target);
		} else {
			Analytics.trackEventWithAttribute(activity, "shareEvent", "类型+分享到", "推广员招募" + "->" + target);
		}
	}
	
	private boolean verifyItem() {
		boolean result = true;
		
		if(shareItem != null) {
			String detail = shareItem.getDescription();
			// The pattern must match the whole description: any text, then '#', six or more
			// letters, digits or underscores, and a closing '#' at the very end. "Join #abc123#"
			// matches, while "#abc#" or "#abc123# more" do not.
			Pattern p = Pattern.compile(".*#([a-zA-Z_0-9]{6,}?)#");
			Matcher m = p.matcher(detail);
			
			// 是否有分享邀请码
			if(m.matches()) {
				hasShareCode = true;
			} else {
				hasShareCode = false;
				// Without a code, acceptance depends on ShareInfo.isValid; with a code, the item
				// is accepted unconditionally.
				result = shareItem.isValid();
			}
		} else {
			result = false;
		}
		
		return result;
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
	 * onItemClick maps positions 0–3 to these entries in this order, so reordering them changes
	 * which platform a tap shares to.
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
	 * Called after QQ and Qzone succeed; its body is empty, so it changes no state.
	 */
	private void resetShare() {
	}
	
	/**
	 * 设置分享的内容信息
	 * 
	 * @param shareItem 分享的内容信息
	 */
	public void setShareItem(ShareInfo shareItem) {
		this.shareItem = shareItem;
	}
	
	@Override
	public void show() {
		// A logged-out user gets a toast and the login screen, and the menu stays closed.
		if(UserCenter.getInstance().isLoggedIn()) {
			if(shareItem == null) {
				loading = true;
				// The bar animates toward 95 and stays short of complete until a loader callback
				// calls completeWithFade.
				progressBar.animateProgress(3000, 95);
				
				if(productType > 1000) {
					productLoader.loadPromotion(productCode);
				} else {
					channelLoader.requestShare(productType, productCode);
				}
			} else {
				if(!verifyItem()) {
					hide();
					return;
				}
				
				progressBar.completeWithFade();
				loading = false;
			}
			
			// The popup opens even while loading so the progress shows; the load callback may hide
			// it again.
			super.show();
		} else {
			ToastUtils.showShort("请先登录");
			LoginActivity.start2(activity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A tap before content arrives starts a load only when none is running and is otherwise
		// ignored; the user must tap again once loading is done.
		if(shareItem == null) {
			if(!loading) {
				loading = true;
				progressBar.animateProgress(3000, 95);
				
				if(productType > 1000) {
					productLoader.loadPromotion(productCode);
				} else {
					channelLoader.requestShare(productType, productCode);
				}
			}
			
			return;
		}
		
		// 设置分享类型
		shareItem.setShareType(productType);
		
		// Before this switch the item's share type is set to productType, on every tap that
		// reaches here.
		switch(pos) {
			case 0: {	// 微信
				initWeixinShare();
				weixinShare.share(activity, shareItem, 0, hasShareCode);
				
				// 分享统计
				reportShare("微信", productType);
				hide();
				break;
			}

			case 1: {	// 微信朋友圈
				initWeixinShare();
				weixinShare.share(activity, shareItem, 1, hasShareCode);
				
				// 分享统计
				reportShare("微信朋友圈", productType);
				hide();
				break;
			}

			case 2: {	// qq
				initQqShare();
				qqShare.share(activity, shareItem, hasShareCode);
				
				// 分享统计
				reportShare("qq", productType);
				hide();
				break;
			}

			case 3: {	// qqzone
				initQzoneShare();
				qzoneShare.share(activity, shareItem, false);
				
				// 分享统计
				reportShare("qqzone", productType);
				hide();
				break;
			}
			
			// Positions beyond 3 do nothing.
			default:
				break;
		}
	}
}
