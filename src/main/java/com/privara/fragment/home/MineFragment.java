package com.privara.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.accout.ModifyUserInfo;
import com.privara.activity.community.MyTopics;
import com.privara.activity.contacts.MyFriends;
import com.privara.activity.games.mygames.MyGamesActivity;
import com.privara.activity.gift.GiftListHosts;
import com.privara.activity.gift.OrderGiftsActivity;
import com.privara.activity.main.MainPageBase;
import com.privara.activity.more.CalendarSign;
import com.privara.activity.more.MoreSetting;
import com.privara.activity.more.MyGameCurrency;
import com.privara.activity.more.download.DownloadManagerActivity;
import com.privara.activity.more.rewards.ExpiryRewardActivity;
import com.privara.activity.msg.MsgBundleActivity;
import com.privara.activity.promoter.PromoterMainActivity;
import com.privara.activity.shop.MyGoodsActivity;
import com.privara.base.widget.MySeekBar;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;
import com.privara.tools.ToastUtils;
import com.privara.tools.cache.SignedHistoryDb;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.Locale;

/**
 * The "我的" tab: index 3 of HomeFragment, FragmentFactory id 4 (CommonTransActivity.start(4)), and
 * the page of MineActivity. The header shows a login prompt or the signed-in user (avatar,
 * nickname, level, experience, check-in, 游币 and RMB balances); the entries below open the user's
 * own screens. Every view update is skipped until onCreateView has run, because the hosts call
 * refresh, refreshMsgCount, refreshMoney and setFriendHintVisible as soon as the fragment exists.
 */
public class MineFragment extends MainPageBase implements View.OnClickListener {

    /**
     * ModifyUserInfo sets RESULT_OK once a profile change is saved.
     */
    private static final int REQUEST_MODIFY_INFO = 4;

    /**
     * The tab host, told about the unread count so the badge on its fourth tab (position 4) follows
     * the one shown here. Null when hosted outside HomeFragment.
     */
    private PageListener pageListener = null;

    private View rootView = null;
    private LinearLayout unloginLayout;
    private LinearLayout loginedLayout;
    private RoundImage avatarView;
    private TextView nicknameText;
    private ImageView genderIcon;
    private TextView levelText;
    private MySeekBar levelBar;
    private TextView levelProgressText;
    private TextView signInText;
    private TextView currencyText;
    private TextView rmbText;
    private TextView msgCountText;
    private ImageView friendsHint;
    private ImageView settingHint;

    private ImageLoader imageLoader;
    private DisplayImageOptions avatarOptions;

    /**
     * Balance changes only redraw the balances. Login, logout and profile changes redraw the whole
     * page, so the page is current under any host, not only under those that forward these
     * broadcasts to refresh.
     */
    private final BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BalanceManager.MONEY_CHANGED_ACTION.equals(action)
                    || BalanceManager.RMB_CHANGED_ACTION.equals(action)) {
                refreshMoney();
            } else {
                refresh();
            }
        }
    };

    public MineFragment() {
    }

    public MineFragment(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    private void initViews(View view) {
        unloginLayout = (LinearLayout) view.findViewById(R.id.ll_unlogin);
        loginedLayout = (LinearLayout) view.findViewById(R.id.ll_logined);
        avatarView = (RoundImage) view.findViewById(R.id.iv_avator);
        nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
        genderIcon = (ImageView) view.findViewById(R.id.mine_gender);
        levelText = (TextView) view.findViewById(R.id.logined_user_level);
        levelBar = (MySeekBar) view.findViewById(R.id.msb_level);
        levelProgressText = (TextView) view.findViewById(R.id.logined_progressbar_text);
        signInText = (TextView) view.findViewById(R.id.tv_sign_in);
        currencyText = (TextView) view.findViewById(R.id.my_currency);
        rmbText = (TextView) view.findViewById(R.id.tv_yue);
        msgCountText = (TextView) view.findViewById(R.id.tv_msg_nums);
        friendsHint = (ImageView) view.findViewById(R.id.iv_friends_hint);
        settingHint = (ImageView) view.findViewById(R.id.iv_setting_hint);

        unloginLayout.setOnClickListener(this);
        view.findViewById(R.id.tv_gologin).setOnClickListener(this);
        view.findViewById(R.id.center_logined_layout).setOnClickListener(this);
        signInText.setOnClickListener(this);
        view.findViewById(R.id.mycurrency_layout).setOnClickListener(this);
        view.findViewById(R.id.ll_money).setOnClickListener(this);
        view.findViewById(R.id.mytasks_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_games_layout).setOnClickListener(this);
        view.findViewById(R.id.download_manage_layout).setOnClickListener(this);
        view.findViewById(R.id.ll_mybenefits).setOnClickListener(this);
        view.findViewById(R.id.yxd_my_goods).setOnClickListener(this);
        view.findViewById(R.id.mine_order_gifts_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_rewards_layout).setOnClickListener(this);
        view.findViewById(R.id.messages_layout).setOnClickListener(this);
        view.findViewById(R.id.myfriends_layout).setOnClickListener(this);
        view.findViewById(R.id.mine_topics_layout).setOnClickListener(this);
        view.findViewById(R.id.moresetting_layout).setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the root of fg_mine are not applied.
        rootView = inflater.inflate(R.layout.fg_mine, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserCenter.ACTION_LOGINED);
        intentFilter.addAction(UserCenter.ACTION_LOGOUT);
        intentFilter.addAction(UserCenter.ACTION_INFO_CHANGE);
        intentFilter.addAction(BalanceManager.MONEY_CHANGED_ACTION);
        intentFilter.addAction(BalanceManager.RMB_CHANGED_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        getActivity().registerReceiver(userReceiver, intentFilter);
        refresh();
    }

    /**
     * Coming back from any entry (login, profile, check-in, settings with logout …) shows the
     * current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(userReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_MODIFY_INFO == requestCode && Activity.RESULT_OK == resultCode) {
            refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageInit() {
        refresh();
        super.onPageInit();
    }

    /**
     * Shows the header for the current login state and redraws the hints. When logged in, the
     * balances are fetched again if the last fetch is older than BalanceManager allows; the
     * answer arrives as a money broadcast.
     */
    @Override
    public void refresh() {
        if (rootView == null) {
            return;
        }
        UserCenter userCenter = UserCenter.getInstance();
        if (userCenter.isLoggedIn()) {
            unloginLayout.setVisibility(View.GONE);
            loginedLayout.setVisibility(View.VISIBLE);
            // May be null until UserCenter has loaded the user; ACTION_INFO_CHANGE follows then.
            showUser(userCenter.getCurrentUser());
            refreshMoney();
            BalanceManager.getInstance().refreshMoneyIfStale();
            // The new-friends bundle has the id Integer.MIN_VALUE; a missing bundle counts as 0.
            MessageBundle newFriends = MsgBundleManager.getInstance().getBundleById(Integer.MIN_VALUE);
            setFriendHintVisible(newFriends != null ? newFriends.getUnread() : 0);
        } else {
            loginedLayout.setVisibility(View.GONE);
            unloginLayout.setVisibility(View.VISIBLE);
            setFriendHintVisible(0);
        }
        refreshSignIn();
        refreshMsgCount();
        // Set when an update was found, cleared by a visit to MoreSetting.
        boolean hasUpdateHint = PrefsManager.getRecordsPrefs().getBoolean("hasUpdateHint", false);
        settingHint.setVisibility(hasUpdateHint ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reset() {
        refreshMsgCount();
    }

    private void showUser(User user) {
        if (user == null) {
            avatarView.setImageResource(R.drawable.ic_touxiang_default);
            nicknameText.setText("用户" + UserCenter.getCurrentUid());
            genderIcon.setVisibility(View.GONE);
            levelText.setText("");
            levelBar.setProgress(0f);
            levelProgressText.setText("");
            return;
        }
        imageLoader.displayImage(user.getAvatar(), avatarView, avatarOptions);
        nicknameText.setText(user.getNickName());
        if (1 == user.getSex()) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.ic_sex_man);
        } else if (2 == user.getSex()) {
            genderIcon.setVisibility(View.VISIBLE);
            genderIcon.setImageResource(R.drawable.ic_sex_women);
        } else {
            genderIcon.setVisibility(View.GONE);
        }
        levelText.setText(TextUtils.isEmpty(user.getLevelName()) ? "" : String.format("Lv%s", user.getLevelName()));
        int experience = user.getExperience();
        int levelMax = user.getLevelMax();
        // MySeekBar takes 0..1; the bar stays empty when the server gives no maximum.
        float progress = levelMax > 0 ? Math.min(1f, (float) experience / levelMax) : 0f;
        levelBar.setProgress(progress);
        levelProgressText.setText(String.format(Locale.CHINA, "%d/%d", experience, levelMax));
    }

    /**
     * Reads the check-in state that HomeFragment and the task centre cache for today in
     * SignedHistoryDb; a stale or cleared date counts as not signed.
     */
    private void refreshSignIn() {
        boolean signed = SignedHistoryDb.loaded
                && DateUtils.getDateOfToday("yyyy-MM-dd").equals(SignedHistoryDb.cachedDate);
        signInText.setText(signed ? "已签到" : "签到");
    }

    /**
     * Balances as the task centre prints them: 游币 as a whole number, RMB with a fullwidth yen
     * sign and two decimals. BalanceManager gives 0 for both when logged out.
     */
    public void refreshMoney() {
        if (rootView == null) {
            return;
        }
        currencyText.setText(String.format(Locale.CHINA, "%d", BalanceManager.getInstance().getMoney()));
        rmbText.setText(String.format(Locale.CHINA, "\uffe5%.2f", BalanceManager.getInstance().getRmbBalance()));
    }

    /**
     * Shows the unread message count on the messages entry and passes it to the tab host the way
     * HomeFragment.reset does: position 4 with the count when above zero, otherwise hidden.
     */
    public void refreshMsgCount() {
        if (rootView == null) {
            return;
        }
        int unread = MsgBundleManager.getInstance().computeUnreadCount();
        if (unread > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            msgCountText.setText(String.format(Locale.CHINA, "%d", unread));
        } else {
            msgCountText.setVisibility(View.GONE);
        }
        if (pageListener != null) {
            if (unread > 0) {
                pageListener.onPageScrolled(4, unread);
            } else {
                pageListener.onPageSelected(4);
            }
        }
    }

    /**
     * The red dot on the friends entry, shown while there are unread friend requests.
     */
    public void setFriendHintVisible(int count) {
        if (rootView == null) {
            return;
        }
        friendsHint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Entries that show the user's own data need an account: without one they open the login
     * screen instead, as the task centre does.
     */
    private boolean checkLogin() {
        if (UserCenter.getInstance().isLoggedIn()) {
            return true;
        }
        ToastUtils.showShort("请先登录");
        LoginActivity.start2(getActivity());
        return false;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        switch (v.getId()) {
            case R.id.ll_unlogin:
            case R.id.tv_gologin: //登录
                LoginActivity.start2(activity);
                break;
            case R.id.center_logined_layout: //修改资料
                startActivityForResult(new Intent(activity, ModifyUserInfo.class), REQUEST_MODIFY_INFO);
                break;
            case R.id.tv_sign_in: //签到日历
                if (checkLogin()) {
                    startActivity(new Intent(activity, CalendarSign.class));
                }
                break;
            case R.id.mycurrency_layout: //我的游币
                if (checkLogin()) {
                    MyGameCurrency.start(activity);
                }
                break;
            case R.id.ll_money: //推广员中心
                if (checkLogin()) {
                    PromoterMainActivity.start(activity);
                }
                break;
            case R.id.mytasks_layout: //任务中心
                CommonActivity.start(activity, 19);
                break;
            case R.id.mine_games_layout: //我的游戏
                startActivity(new Intent(activity, MyGamesActivity.class));
                break;
            case R.id.download_manage_layout: //下载管理
                startActivity(new Intent(activity, DownloadManagerActivity.class));
                break;
            case R.id.ll_mybenefits: //福利背包: 礼包页
                if (checkLogin()) {
                    GiftListHosts.start(activity, 0);
                }
                break;
            case R.id.yxd_my_goods: //我的商品
                if (checkLogin()) {
                    startActivity(new Intent(activity, MyGoodsActivity.class));
                }
                break;
            case R.id.mine_order_gifts_layout: //预约礼包
                if (checkLogin()) {
                    OrderGiftsActivity.start(activity);
                }
                break;
            case R.id.mine_rewards_layout: //奖品兑换
                if (checkLogin()) {
                    ExpiryRewardActivity.start(activity);
                }
                break;
            case R.id.messages_layout: //消息
                MsgBundleActivity.launch(activity);
                break;
            case R.id.myfriends_layout: //我的好友
                if (checkLogin()) {
                    startActivity(new Intent(activity, MyFriends.class));
                }
                break;
            case R.id.mine_topics_layout: //我的帖子
                if (checkLogin()) {
                    MyTopics.start(activity);
                }
                break;
            case R.id.moresetting_layout: //设置
                startActivity(new Intent(activity, MoreSetting.class));
                break;
            default:
                break;
        }
    }
}
