package com.privara.activity.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.libs.utils.StringUtils;
import com.privara.model.ShareInfo;
import com.privara.model2.Questionnaire;
import com.privara.module.activity.ActivityDetailScheduler;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.share2.SharePopup;
import com.privara.module.user.UserCenter;

/**
 * 活动详情. The extra "activity" is a Questionnaire whose parent id is the activity id; the detail
 * (activityshow) fills it: name is the title, url the HTML body, description the page URL, type
 * and answerText the join link, status and displayName the second link, rank 2 an ended activity.
 */
public class ActivityDetail extends DataLoadActivity implements View.OnClickListener {

    private Questionnaire activity;
    private ActivityDetailScheduler detailLoader;
    private WebView webView;
    private TextView joinButton;
    private TextView jumpButton;
    private ShareInfo shareInfo;

    public static void start(Activity act, int id) {
        Intent intent = new Intent(act, ActivityDetail.class);
        intent.putExtra("activity", new Questionnaire(0, id));
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (Questionnaire) getIntent().getSerializableExtra("activity");
        if (activity == null) {
            finish();
            return;
        }
        setContentView(R.layout.at_activity_detail);
        setPageTitle("活动详情");
        webView = (WebView) findViewById(R.id.activity_detail_webview);
        joinButton = (TextView) findViewById(R.id.activity_detail_join);
        jumpButton = (TextView) findViewById(R.id.activity_detail_jump);
        joinButton.setOnClickListener(this);
        jumpButton.setOnClickListener(this);
        joinButton.setVisibility(View.GONE);
        jumpButton.setVisibility(View.GONE);

        detailLoader = new ActivityDetailScheduler() {
            @Override
            protected void onSuccess(Object result, boolean isCache) {
                hideLoadingView();
                hideErrorView();
                showDetail((Questionnaire) result);
            }

            @Override
            protected void onFailed(int code, String message) {
                hideLoadingView();
                showErrorView();
            }
        };
        showLoadingView();
        detailLoader.requestActivity(UserCenter.getCurrentUid(), activity);
    }

    private void showDetail(Questionnaire detail) {
        activity = detail;
        if (!TextUtils.isEmpty(detail.getName())) {
            setPageTitle(detail.getName());
        }
        if (StringUtils.isHtml(detail.getUrl())) {
            webView.loadDataWithBaseURL(null, detail.getUrl(), "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(detail.getDescription())) {
            webView.loadUrl(detail.getDescription());
        }

        // An ended activity keeps its button, disabled; otherwise the button shows only with a link.
        if (2 == detail.getRank()) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setText("已结束");
            joinButton.setEnabled(false);
        } else if (detail.getType() > 0) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setText("参加");
            joinButton.setEnabled(true);
        }
        if (detail.getStatus() > 0) {
            jumpButton.setVisibility(View.VISIBLE);
        }

        if (detail.isLocked() && detail.getOwner() != null && detail.getOwner().getShareInfo() != null
                && shareInfo == null) {
            shareInfo = detail.getOwner().getShareInfo();
            addRightIcon(R.drawable.ic_share);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == joinButton) {
            AdLinkRouter.dispatchAdLink(this, activity.getType(), activity.getAnswerText());
        } else if (v == jumpButton) {
            AdLinkRouter.dispatchAdLink(this, activity.getStatus(), activity.getDisplayName());
        }
    }

    @Override
    public void onRightItemClick(int index) {
        if (shareInfo != null) {
            new SharePopup(this, shareInfo).show();
        }
    }

    @Override
    public boolean hasNetwork() {
        detailLoader.requestActivity(UserCenter.getCurrentUid(), activity);
        return true;
    }
}
