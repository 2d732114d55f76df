/*
 * Drives the share sheet. It fills the base popup's grid with four social targets, loads the share
 * payload when it is missing, and hands the payload to the WeChat, QQ or QQ Zone helper chosen by
 * the tapped position. The payload is either fetched by type and URL, or passed in ready; in the
 * ready case a second request may fill in a missing target URL. shareData and loading are the
 * state shared by show, the request callbacks and onItemClick. Nothing is shown until the user is
 * logged in, and subclasses can override onShared to react after a completed share.
 */
package com.privara.module.share2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.activity.accout.LoginActivity;
import com.privara.model.GuideStep;
import com.privara.model.ShareInfo;
import com.privara.module.share.QqShareHelper;
import com.privara.module.share.QzoneShareHelper;
import com.privara.module.share.ShareIdRequest;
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

public class SharePopup extends BaseSharePopup implements AdapterView.OnItemClickListener {

    private String shareUrl;
    private int shareType;

    private Activity activity;
    private ShareInfo shareData;
    private ShareTypeRequest shareTypeRequest = null;
    private ShareIdRequest stringCallback;

    /**
     * True while a request is running. onItemClick checks it so it does not start a second payload
     * fetch.
     */
    private boolean loading = false;
    /**
     * Set by isShareReady and passed to the WeChat and QQ helpers; QQ Zone always gets false.
     */
    private boolean matchedHashTag = false;

    private QqShareHelper qqDialog = null;
    private QzoneShareHelper qzoneDialog = null;
    private WeChatShareThread wechatDialog = null;

    public SharePopup(Activity activity, int shareType, String shareUrl) {
        // Anchoring to the decor view puts the popup's top gravity at the top of the whole window.
        this(activity, activity.getWindow().getDecorView());
        this.activity = activity;
        this.shareType = shareType;
        this.shareUrl = shareUrl;
        // In this form, a fetched payload that fails isShareReady closes the sheet at once. A
        // failed request clears shareData, so the next show or tap fetches again.
        shareTypeRequest = new ShareTypeRequest() {
            @Override
            protected void onSuccess(Object infoBean, boolean paramBoolean) {
                progressBar.completeWithFade();
                loading = false;
                shareData = (ShareInfo) infoBean;
                if (!isShareReady()) {
                    hide();
                }
            }

            @Override
            protected void onFailed(int code, String method) {
                progressBar.completeWithFade();
                loading = false;
                shareData = null;
                ToastUtils.showShort(method);
            }
        };
    }

    /**
     * Ready-data form. shareType is the given share's own type and shareUrl stays null, so a
     * refetch after a failed request sends those values. Only this form creates stringCallback,
     * which show uses when the image URL is empty.
     */
    public SharePopup(Activity activity, ShareInfo shareInfo) {
        this(activity, activity.getWindow().getDecorView());
        this.activity = activity;
        this.shareType = shareInfo.getShareType();
        setShareData(shareInfo);
        // Unlike the URL form, a payload fetched here is kept without the readiness check.
        shareTypeRequest = new ShareTypeRequest() {
            @Override
            protected void onSuccess(Object infoBean, boolean paramBoolean) {
                progressBar.completeWithFade();
                loading = false;
                shareData = (ShareInfo) infoBean;
            }

            @Override
            protected void onFailed(int code, String method) {
                progressBar.completeWithFade();
                loading = false;
                shareData = null;
                ToastUtils.showShort(method);
            }
        };
        stringCallback = new ShareIdRequest() {
            @Override
            protected void onSuccess(Object info, boolean paramBoolean) {
                progressBar.completeWithFade();
                loading = false;
                // The reply fills the target URL into the existing shareData instead of replacing
                // it.
                shareData.setTargetUrl((String) info);
            }

            @Override
            protected void onFailed(int code, String method) {
                progressBar.completeWithFade();
                loading = false;
                ToastUtils.showShort(method);
            }
        };
    }

    /**
     * Both public constructors go through here. The base class has already inflated the grid, so
     * setupGrid can bind the four targets immediately.
     */
    private SharePopup(final Context context, final View anchor) {
        super(context, anchor);
        setupGrid();
    }

    // 设置分享数据
    private void setShareData(ShareInfo shareInfo) {
        this.shareData = shareInfo;
        // No fetch is needed for a ready payload, so the progress bar is finished right away.
        progressBar.completeWithFade();
    }

    /** 上报分享事件 */
    private void reportShare(final String target, int shareType) {
        // The request object turns the numeric type into a name. The event value joins the two,
        // for example "<type name>->qq".
        final String type = shareTypeRequest.getTypeName(shareType);
        Analytics.trackEventWithAttribute(activity, "shareEvent", "类型+分享到", type + "->" + target);
    }

    /**
     * 判断分享网络地址与是否合法
     */
    private boolean isShareReady() {
        // A null payload is never ready. A description that ends in a hashtag of six or more
        // letters, digits or underscores, such as "text #abc_123#", counts as ready whatever
        // isValid says and sets matchedHashTag. Any other description falls back to isValid.
        boolean isReady = true;
        if (shareData == null) {

            isReady = false;

        } else {
            String desp = shareData.getDescription();
            Pattern pattern = Pattern.compile(".*#([a-zA-Z_0-9]{6,}?)#");
            Matcher m = pattern.matcher(desp);
            if (m.matches()) {
                matchedHashTag = true;
            } else {
                matchedHashTag = false;
                if (!shareData.isValid()) {
                    isReady = false;
                }
            }
        }
        return isReady;
    }

    private void setupGrid() {
        // This class handles the clicks, so a tapped position maps straight onto the order that
        // buildShareItems returns.
        final ShareTargetAdapter shareTargetAdapter = new ShareTargetAdapter(context);
        grid.setAdapter(shareTargetAdapter);
        grid.setOnItemClickListener(this);
        shareTargetAdapter.setData(buildShareItems());
    }

    private List<GuideStep> buildShareItems() {
        // This order fixes the cases in onItemClick: 0 WeChat chat, 1 WeChat Moments, 2 QQ, 3 QQ
        // Zone.
        final List<GuideStep> data = new ArrayList<GuideStep>();
        data.add(new GuideStep("微信", R.drawable.ic_share_weixi));
        data.add(new GuideStep("朋友圈", R.drawable.ic_share_weixi_friend));
        data.add(new GuideStep("QQ", R.drawable.ic_share_qq));
        data.add(new GuideStep("QQ空间", R.drawable.ic_share_qqzone));

        return data;
    }

    //QQ分享
    private void initQqDialog() {
        // Each share builds a new helper that replaces the previous one. On success it calls
        // onShared first, then shows the toast.
        qqDialog = new QqShareHelper() {
            @Override
            protected void onShareComplete() {
                onShared();
                ToastUtils.showShort("QQ分享成功！");
            }

            @Override
            protected void onShareFailed() {
                ToastUtils.showShort("QQ分享未完成");
            }
        };
    }

    //QQ空间分享
    private void initQzoneDialog() {
        // Same pattern as the QQ helper. Success runs onShared before the toast.
        qzoneDialog = new QzoneShareHelper() {
            @Override
            protected void onShareComplete() {
                onShared();
                ToastUtils.showShort("QQ空间分享成功！");
            }

            @Override
            protected void onShareFailed() {
                ToastUtils.showShort("QQ空间分享失败，请稍后再试...");
            }
        };
    }

    private void initWechatDialog() {
        // Shared by both WeChat targets. The scene argument is given later, at the share call.
        wechatDialog = new WeChatShareThread() {
            @Override
            protected void onWxSuccess() {
                onShared();
                ToastUtils.showShort("微信分享成功！");
            }

            @Override
            protected void onWxFailed() {
                ToastUtils.showShort("微信分享未完成");
            }
        };
    }

    /**
     * An empty hook run after any helper reports success; subclasses override it.
     */
    public void onShared() {
    }

    //分享按钮点击事件
    @Override
    public void show() {
        // A user who is not logged in is sent to the login screen, and the sheet is never shown.
        if (UserCenter.getInstance().isLoggedIn()) {
            // 如果数据没准备好，请求网络
            if (shareData == null) {
                // The sheet opens at once, with the progress bar moving toward 95% over 3000 ms
                // while the fetch runs.
                loading = true;
                progressBar.animateProgress(3000L, 95);
                shareTypeRequest.requestShare(shareType, shareUrl);
            } else if (stringCallback != null && TextUtils.isEmpty(shareData.getTargetUrl())) {
                loading = true;
                progressBar.animateProgress(3000L, 95);
                stringCallback.requestShareUrl(shareData.getShareUrl(), UserCenter.getCurrentUid());
            } else if (!isShareReady()) {
                hide();
                return;
            }
            super.show();
        } else {
            LoginActivity.start2(activity);
        }
    }

    // 分享到的item点击事件
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A tap before the payload arrives starts a fetch only if none is running, and shares
        // nothing; the user has to tap again once the payload is in.
        if (shareData == null) {
            if (!loading) {
                loading = true;
                progressBar.animateProgress(3000L, 95);
                shareTypeRequest.requestShare(shareType, shareUrl);
            }
        } else {
            // The stored type is written back into the payload before any helper reads it.
            shareData.setShareType(shareType);
            switch (arg2) {
                // The two WeChat cases differ only in the int argument: 0 for the chat target and
                // 1 for Moments.
                case 0://微信
                    initWechatDialog();
                    wechatDialog.share(activity, shareData, 0, matchedHashTag);
                    ToastUtils.showLong("分享成功后，请立即返回星玩");
                    reportShare("微信", shareType);
                    hide();
                    break;
                case 1://朋友圈
                    initWechatDialog();
                    wechatDialog.share(activity, shareData, 1, matchedHashTag);
                    ToastUtils.showLong("分享成功后，请立即返回星玩");
                    reportShare("微信朋友圈", shareType);
                    hide();
                    break;
                case 2://QQ
                    initQqDialog();
                    qqDialog.share(activity, shareData, matchedHashTag);
                    ToastUtils.showLong("分享成功后，请立即返回星玩");
                    reportShare("qq", shareType);
                    hide();
                    break;
                case 3://QQ空间
                    initQzoneDialog();
                    // QQ Zone gets false instead of matchedHashTag, and shows no return reminder
                    // toast.
                    qzoneDialog.share(activity, shareData, false);
                    reportShare("qqzone", shareType);
                    hide();
                    break;
                // Positions past 3 do nothing; the grid has only four items.
                default:
                    break;
            }
        }
    }
}
