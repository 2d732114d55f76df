/*
 * Shows a full-screen reward popup over an activity. The constructor loads four animations and
 * builds the popup view once, and showReward fills in the texts and plays the scale-in and fade-in
 * animations. A tap on the close button or the background plays the reverse animations. The popup
 * is dismissed 100 ms after the scale-out animation ends, because this class listens to that
 * animation.
 */
package com.privara.module.signin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.widget.DataloadAnimPb;
import com.privara.libs.utils.ViewUtils;
import com.privara.model.GuideStep;

import java.util.List;

public class SignedPopup implements View.OnClickListener, Animation.AnimationListener {
    protected List<GuideStep> items;

    private PopupWindow popup = null;
    private View contentView = null;
    private View shareBg;

    private Animation fadeInAnim = null, fadeOutAnim = null, scaleInAnim = null, scaleOutAnim = null;

    private final Activity activity;

    /**
     * Anchor for showAtLocation, taken once from the activity's window in the constructor.
     */
    private final View decorView;

    private DataloadAnimPb loadingBar = null;
    private TextView addMoneyText;
    private TextView rewardTitleText;

    public SignedPopup(Activity activity) {
        super();
        this.activity = activity;
        this.decorView = this.activity.getWindow().getDecorView();
        fadeInAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        scaleInAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_alpha_in);
        scaleOutAnim = AnimationUtils.loadAnimation(activity, R.anim.scale_alpha_out);
        // Only scaleOutAnim gets this listener, so onAnimationEnd runs on the hide path and never
        // after scale-in or either fade.
        scaleOutAnim.setAnimationListener(this);
        // setFillAfter keeps both views in their end state after the animations finish, so they
        // don't snap back to full size and opacity before the delayed dismiss.
        scaleOutAnim.setFillAfter(true);
        fadeOutAnim.setFillAfter(true);

        initView(this.activity);
    }

    @Override
    public void onClick(View v) {
        // The close icon and the background view both close the popup the same way.
        switch (v.getId()) {
            case R.id.iv_close_pp:// 关闭
                hideWithAnimation();
                break;
            case R.id.iv_sharebg:// 关闭
                hideWithAnimation();
                break;
        }

    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Dismissal is posted on the content view with a 100 ms delay rather than done inside the
        // animation callback itself.
        contentView.postDelayed(new Runnable() {

            @Override
            public void run() {
                popup.dismiss();
            }
        }, 100);

    }

    private void hideWithAnimation() {
        // Both hide animations start together, but fadeOutAnim has no listener, so the dismiss
        // timing depends only on how long scaleOutAnim runs.
        contentView.startAnimation(scaleOutAnim);
        shareBg.startAnimation(fadeOutAnim);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    private void initView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.pp_signed_layout, null);
        addMoneyText = (TextView) content.findViewById(R.id.tv_add_money);
        rewardTitleText = (TextView) content.findViewById(R.id.tv_reward_title);
        // The window fills the screen in both directions, so the background view covers the whole
        // screen and taps outside the card reach its click listener.
        popup = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        // 0x000000 has zero alpha, so the popup's own background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0x000000);
        popup.setBackgroundDrawable(dw);
        contentView = content.findViewById(R.id.rl_content);
        // The card height is two-thirds of the screen width minus 40dp. Example: a 1080px-wide
        // screen at density 3 gives 1080 - 120 = 960, so the height is 640px.
        int width = context.getResources().getDisplayMetrics().widthPixels - ViewUtils.dp2px(40.0F);
        contentView.getLayoutParams().height = width * 2 / 3;
        loadingBar = (DataloadAnimPb) content.findViewById(R.id.pb_bar);
        shareBg = content.findViewById(R.id.iv_sharebg);
        shareBg.setOnClickListener(this);
        content.findViewById(R.id.iv_close_pp).setOnClickListener(this);
    }

    public void showReward(String rewardTitle,String addMoney) {
        addMoneyText.setText(addMoney);
        // The money text is always replaced. An empty or null title keeps whatever the title view
        // already shows, from the layout or an earlier call.
        if(!TextUtils.isEmpty(rewardTitle)) {
            rewardTitleText.setText(rewardTitle);
        }
        // The window is full-screen, so Gravity.TOP with zero offsets only pins its anchor to the
        // top of the decor view.
        popup.showAtLocation(decorView, Gravity.TOP, 0, 0);
        contentView.startAnimation(scaleInAnim);
        shareBg.startAnimation(fadeInAnim);
    }

}
