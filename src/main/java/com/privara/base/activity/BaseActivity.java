/*
 * Wraps every screen's layout in a shared frame with a title bar, keeps a static list of live
 * instances, and adds app-wide lifecycle work. setContentView builds the frame through initLayout,
 * and the title-bar methods all forward to titleBar, so they work only after that call. onCreate
 * registers the instance and onDestroy removes it; exitApp saves the current page and finishes
 * every registered one. onStart may scan the clipboard for a share code, onResume starts page
 * tracking and two timers, and onUserLeaveHint stops the timers and clears caches; the overridden
 * start methods add a flag so that moving between the app's own screens does not trigger that
 * hint.
 */
package com.privara.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wellezo.activity.debug.DebugActivity;
import com.wellezo.activity.debug.DebugLogger;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.main.MainActivityV3;
import com.privara.base.TitleBar;
import com.privara.base.widget.dialog.CopyCheckDialog;
import com.privara.base.widget.TitleBarView;
import com.privara.chat.conversation.ConversationCache;
import com.privara.module.callback.SessionChecker;
import com.privara.module.callback.WordsRefreshTimer;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.share.ShareUrlRequest;
import com.privara.module.user.GroupCenter;
import com.privara.module.user.UserCenter;
import com.privara.tools.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements TitleBar, TitleBarView.TitleBarListener {
    /**
     * Set by initLayout, or a subclass override of it, during setContentView. Until then these are
     * null, so the getters return null and title-bar calls throw.
     */
    View rootView = null;
    ViewGroup contentContainer = null;
    TitleBarView titleBar = null;
    /**
     * The shared BalanceManager instance, fetched in onCreate for subclasses to use.
     */
    protected BalanceManager manager = null;
    private PreferenceManager.OnActivityResultListener activityResultListener = null;
    /**
     * Static, so every screen shares it. It holds the last clipboard text that
     * checkClipboardForCode handled, which stops the same text from being handled again on each
     * onStart. It is reset to null whenever the clipboard holds no plain String text.
     */
    private static String lastClipText = null;

    /**
     * Return true from handleBack to consume a back press; return false to let handleBack fall
     * through to the default FragmentActivity back behaviour.
     */
    public interface BackHandler {

        boolean handleBack();
    }

    /**
     * Receives each intent delivered to onNewIntent, before the superclass handles it.
     */
    public interface IntentListener {

        void onIntent(Intent intent);
    }

    private IntentListener intentListener = null;
    private BackHandler backHandler = null;
    // 默认为true
    private boolean backEnabled = true;

    /**
     * Called on every onResume and paired with stopServices in onUserLeaveHint. The two timers
     * therefore run while a screen is in front and stop when the user leaves by their own action.
     */
    private void resumeServices() {
        WordsRefreshTimer.start();
        SessionChecker.start();
    }

    private void stopServices() {
        WordsRefreshTimer.stop();
        SessionChecker.stop();
    }

    /**
     * Always true, so every screen reports a page start and a page end under its class name.
     */
    private boolean shouldTrackPage() {
        return true;
    }

    /**
     * Holds every BaseActivity between its onCreate and its onDestroy, in creation order, so
     * exitApp can finish the whole app at once. Entries are strong references, so an activity
     * stays reachable from this list until onDestroy removes it.
     */
    private final static List<BaseActivity> activityStack = new ArrayList<BaseActivity>();

    private void unregisterActivity(BaseActivity aty) {
        if (aty != null) {
            activityStack.remove(aty);
        }
    }

    private void registerActivity(BaseActivity aty) {
        if (aty != null) {
            activityStack.add(aty);
        }
    }

    /**
     * Activity.isDestroyed does not exist before API 17 (JELLY_BEAN_MR1). On older devices any
     * non-null activity therefore counts as alive, even one already destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        boolean alive;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alive = activity != null && !activity.isDestroyed();
        } else {
            alive = activity != null;
        }
        return alive;
    }

    /**
     * Calls super.finish directly, which skips this class's finish override and its slide
     * animation. It then sets no enter animation and the scale_alpha_out exit animation.
     */
    protected void finishNoAnim() {
        super.finish();
        overridePendingTransition(0, R.anim.scale_alpha_out);
    }

    private ViewGroup.LayoutParams matchParentParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public View getRootView() {
        return rootView;
    }

    public TitleBarView getTitleBar() {
        return titleBar;
    }

    public PreferenceManager.OnActivityResultListener getActivityResultListener() {
        return activityResultListener;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public BackHandler getBackHandler() {
        return backHandler;
    }

    /**
     * Clears caches first. It then stores the class name, page key and page value in the records
     * preferences; key and value are empty unless a subclass overrides their getters. commit
     * writes synchronously, so the record is saved before any screen is finished.
     */
    public void exitApp() {
        releaseMemory();
        PrefsManager
                .getRecordsPrefs()
                .edit()
                .putString("last_page", this.getClass().getName())
                .putString("last_page_key", getPageKey())
                .putString("last_page_value", getPageValue())
                .commit();
        // finish does not run onDestroy at once, so the list does not change during this loop. The
        // later unregister calls then find the list already cleared.
        for (int i = 0; i < activityStack.size(); i++) {
            BaseActivity aty = activityStack.get(i);
            if (aty != null) {
                aty.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Looks for a share code in the clipboard. Only the first item's text is used, and only when
     * it is a plain String; anything else resets lastClipText. Text equal to lastClipText is
     * skipped, so a copied code is offered once however many screens start afterwards.
     */
    private void checkClipboardForCode() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) {
            lastClipText = null;
            return;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            lastClipText = null;
            return;
        }

        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            lastClipText = null;
            return;
        }

        CharSequence text = item.getText();
        // The instanceof String test also rejects styled text such as a Spanned, treating it the
        // same as no text.
        if (text == null || !(text instanceof String)) {
            lastClipText = null;
            return;
        }

        String str = (String) text;
        if (str.equals(lastClipText)) {
            return;
        }
        lastClipText = str;

        ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
        // A clip is left alone when its description also carries the MIME type built from "yxd/"
        // and the current uid.
        if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                && !clipDescription.hasMimeType("yxd/" + UserCenter.getCurrentUid())) {
            if (!TextUtils.isEmpty(str)) {
                // matches() requires the whole text to fit, so the text must end with a '#' that
                // closes a run of at least six letters, digits or underscores opened by another
                // '#'. For example, "see #abc_123#" yields the code "abc_123". Neither "#abc12#"
                // (only five characters) nor "#abcdef# more" (does not end in '#') matches.
                Pattern p = Pattern.compile(".*#([a-zA-Z_0-9]{6,}?)#");
                Matcher m = p.matcher(str);
                if (m.matches()) {
                    // 禁止取值
                    ClipData.Item nullItem = new ClipData.Item("");
                    // After this replacement, the next check reads "". That differs from the
                    // stored code, so it becomes lastClipText, but the isEmpty test stops it from
                    // going further.
                    clipboardManager.setPrimaryClip(new ClipData("", new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, nullItem));

                    final String code = m.group(1);
                    // The empty onFailed drops any failure silently, so no dialog appears when the
                    // request fails.
                    new ShareUrlRequest() {

                        @Override
                        protected void onFailed(int rc, String rs) {}

                        @Override
                        public void onShareUrl(String url, String type, String name) {
                            // Starts from the default label. A logged-out user always gets the
                            // else-branch label. A logged-in user gets the other label only when
                            // type equals "activity".
                            String toWhere = "去完成任务";
                            if (UserCenter.getInstance().isLoggedIn()) {
                                if (type.equals("activity")) {
                                    toWhere = "去参与活动";
                                }
                            } else {
                                toWhere = "去领取奖品";
                            }
                            CopyCheckDialog.show(BaseActivity.this, lastClipText, toWhere, name, url);
                        }
                    }.requestShareUrl(code);

                }
            }
        }
    }

    @Override
    public void addRightText(int resId, int color) {
        titleBar.addRightText(resId, color);
    }

    /**
     * Adds the same flag as startActivity, with the scale-and-fade enter animation and no exit
     * animation for this screen.
     */
    public void startActivityWithAnim(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivity(intent);
        overridePendingTransition(R.anim.scale_alpha_in, 0);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.scale_alpha_in, 0);
    }

    @Override
    public void addLeftIcon(Drawable drawable) {
        titleBar.addLeftIcon(drawable);
    }

    public void setActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        this.activityResultListener = listener;
    }

    public void setBackHandler(BackHandler backHandler) {
        this.backHandler = backHandler;
    }

    public void setIntentListener(IntentListener intentListener) {
        this.intentListener = intentListener;
    }

    @Override
    public void onSearchTextChanged(String s) {}

    @Override
    public void addRightText(String text, int color) {
        titleBar.addRightText(text, color);
    }

    @Override
    public void addTitleLeft(View leftview) {
        titleBar.addTitleLeft(leftview);
    }

    @Override
    public void addTitleRight(View rightview) {
        titleBar.addTitleRight(rightview);
    }

    @Override
    public void setBackgroundAlpha(int alpha, boolean animate) {

    }

    @Override
    public void addRightIcon(Drawable drawable) {
        titleBar.addRightIcon(drawable);
    }

    /**
     * Every left item, whatever its index, acts as back.
     */
    @Override
    public void onLeftItemClick(int index) {
        handleBack();
    }

    @Override
    public void setTitleAlpha(int alpha, boolean animate) {}

    @Override
    public void addRightLayout(int layoutResId) {
        titleBar.addRightLayout(layoutResId);
    }

    protected void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    @Override
    public void setTitleText(String title) {
        titleBar.setTitleText(title);
    }

    /**
     * Every finish, including the ones in handleBack and exitApp, plays the push-in-from-left and
     * push-out-to-right pair, the mirror of startActivity's animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.pushin_fromleft, R.anim.pushout_toright);
    }

    @Override
    public void setCenteredTitle(String title) {
        titleBar.setCenteredTitle(title);
    }

    /**
     * Each call resets the configuration to Configuration.setToDefaults values. For example,
     * fontScale goes back to 1.0, so text ignores the system font-size setting. This happens on
     * every call through the activity, not only once.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void setCenteredTitle(int resId) {
        titleBar.setCenteredTitle(resId);

    }

    @Override
    public void addLeftText(String text) {
        titleBar.addLeftText(text);

    }

    @Override
    public void onRightItemClick(int index) {}

    @Override
    public void setTitleTextColor(int color) {
        titleBar.setTitleTextColor(color);
    }

    @Override
    public void addRightText(String text) {
        titleBar.addRightText(text);
    }

    @Override
    public void hideLeftItem(int index) {
        titleBar.hideLeftItem(index);
    }

    @Override
    public void showSearchText(String text) {
        titleBar.showSearchText(text);
    }

    @Override
    public void hideTitleBar() {
        titleBar.hideTitleBar();
    }

    @Override
    public void hideRightItem(int index) {
        titleBar.hideRightItem(index);
    }

    @Override
    public void showTitleBar() {
        titleBar.showTitleBar();
    }

    @Override
    public void showLeftItem(int index) {
        titleBar.showLeftItem(index);
    }

    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void showRightItem(int index) {
        titleBar.showRightItem(index);
    }

    /**
     * Clears caches before going to the back, as onUserLeaveHint does, but leaves the timers
     * running.
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        releaseMemory();
        return super.moveTaskToBack(nonRoot);
    }

    /**
     * Called from exitApp, moveTaskToBack and onUserLeaveHint. It empties the image loader's
     * memory cache and the user, group and conversation stores.
     */
    private void releaseMemory() {
        DebugLogger.logDebug("xxxxxxxxx trimMemory xxxxxxxxxx");
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        UserCenter.getInstance().clearCaches();
        GroupCenter.getInstance().clear();
        ConversationCache.getInstance().clear();
        onMemoryHook();
    }

    private void onMemoryHook() {}

    @Override
    public void showLeftHint(int index) {
        titleBar.showLeftHint(index);
    }

    /**
     * exitApp saves this and getPageValue as the last page's key and value. Both are empty unless
     * a subclass overrides them.
     */
    protected String getPageKey() {
        return "";
    }

    protected String getPageValue() {
        return "";
    }

    @Override
    public void hideLeftHint(int index) {
        titleBar.hideLeftHint(index);
    }

    /**
     * The listener sees the result before super passes it on to fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Inflates at_base as rootView and uses fl_container as the slot for screen content. It
     * attaches a TitleBarView over the same root, with this activity as listener and the back icon
     * as its first left item. Subclasses that override it must set rootView, contentContainer and
     * titleBar, because setContentView relies on them.
     */
    void initLayout() {
        rootView = View.inflate(this, R.layout.at_base, null);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.fl_container);
        titleBar = new TitleBarView(rootView);
        titleBar.setListener(this);
        addLeftIcon(R.drawable.wellezo_ic_back_selected);
        rootView.setBackgroundResource(R.color.bg_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super gets null instead of savedInstanceState, so FragmentActivity restores no saved
        // fragments and each screen builds its fragments anew.
        super.onCreate(null);
        // requestFeature must come before any content is set. That holds as long as subclasses
        // call setContentView after super.onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window neither resizes nor pans when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        lockPortrait();
        // From here until onDestroy the activity is in activityStack.
        registerActivity(this);
        manager = BalanceManager.getInstance();
    }

    /**
     * The menu exists only when DebugLogger.hasFlags() is true; otherwise returning false keeps it
     * hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = false;
        if (DebugLogger.hasFlags()) {
            handled = true;
            menu.add("\tDEBUG");
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intentListener != null) {
            intentListener.onIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Whatever item is chosen, the debug screen opens with mode 1, whereas a title click uses
        // mode 2.
        Intent i = new Intent(this, DebugActivity.class);
        i.putExtra("mode", 1);
        startActivity(i);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (shouldTrackPage()) {
            MobclickAgent.onPageEnd(getClass().getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (shouldTrackPage()) {
            // onPageStart here and onPageEnd in onPause are keyed by the same class name, giving
            // each screen a start and an end.
            MobclickAgent.onPageStart(getClass().getName());
        }
        // Runs on every resume, including returns from one of the app's screens to another.
        resumeServices();
    }

    @Override
    protected void onStart() {
        // backEnabled gates only this clipboard check, which runs before super.onStart; it has no
        // effect on back handling.
        if (backEnabled) {
            checkClipboardForCode();
        }

        super.onStart();
    }

    @Override
    protected void onUserLeaveHint() {
        // Android calls this when the user leaves by their own action, such as pressing Home.
        // Launches flagged FLAG_ACTIVITY_NO_USER_ACTION do not trigger it.
        releaseMemory();
        stopServices();
        super.onUserLeaveHint();
    }

    @Override
    public void showRightHint(int index) {
        titleBar.showRightHint(index);
    }

    /**
     * Shared by onBackPressed and every left title-bar item. A BackHandler decides first. Without
     * one, a screen launched with the boolean extra "singletop" set opens MainActivityV3 and
     * closes itself instead of going back. Any exception is printed and the screen simply
     * finishes.
     */
    public void handleBack() {
        try {
            if (backHandler != null) {
                if (!backHandler.handleBack()) {
                    super.onBackPressed();
                }
            } else {
                // 如果是singleTop,就跳到首页
                Intent intent = getIntent();
                if (intent != null && intent.getBooleanExtra("singletop", false)) {
                    // This is the class's own startActivity, so the slide animation and the
                    // no-user-action flag apply.
                    startActivity(new Intent(BaseActivity.this, MainActivityV3.class));
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void hideRightHint(int index) {
        titleBar.hideRightHint(index);
    }

    @Override
    public void addLeftIcon(int resId) {
        titleBar.addLeftIcon(resId);
    }

    @Override
    public void addLeftText(int resId) {
        titleBar.addLeftText(resId);
    }

    public void increaseRedPointCount() {
    }

    @Override
    public void setContentView(int layoutResID) {
        // initLayout builds the frame first. The layout then goes in at index 0 of
        // contentContainer, so any views the frame already has there draw above it. rootView
        // becomes the real content view.
        initLayout();
        View view = View.inflate(this, layoutResID, null);
        contentContainer.addView(view, 0, matchParentParams());
        super.setContentView(rootView);
        // The window background is dropped because rootView already paints bg_main behind the
        // content.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void setContentView(View view) {
        initLayout();
        contentContainer.addView(view, 0, matchParentParams());
        super.setContentView(rootView);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        initLayout();
        contentContainer.addView(view, 0, params);
        super.setContentView(rootView);
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void setTitle(int resId) {
        titleBar.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // String.valueOf turns a null title into the text "null".
        titleBar.setTitleText(String.valueOf(title));
    }

    @Override
    public void startActivity(Intent intent) {
        // FLAG_ACTIVITY_NO_USER_ACTION stops Android from calling onUserLeaveHint on this screen
        // for this launch. Moving between screens therefore neither clears caches nor stops the
        // timers. The flag is added to the caller's own Intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivity(intent);
        overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
    }

    @Override
    public void addLeftLayout(int layoutResId) {
        titleBar.addLeftLayout(layoutResId);
    }

    @Override
    public void onTitleClick() {
        if (DebugLogger.hasFlags()) {
            Intent i = new Intent(this, DebugActivity.class);
            i.putExtra("mode", 2);
            startActivity(i);
        }
    }

    @Override
    public void addRightIcon(int resId) {
        titleBar.addRightIcon(resId);
    }

    @Override
    public void showNetError() {
        titleBar.showRightItem(0);
    }

    @Override
    public void addRightText(int resId) {
        titleBar.addRightText(resId);
    }

    @Override
    public void setTitleLeftDrawable(int resId) {
        titleBar.setTitleLeftDrawable(resId);
    }

    @Override
    public void clearLeftItems() {
        titleBar.clearLeftItems();
    }

    @Override
    public void setTitleRightDrawable(int resId) {
        titleBar.setTitleRightDrawable(resId);
    }

    @Override
    public void clearRightItems() {
        titleBar.clearRightItems();
    }

    @Override
    public void onSearchBarClick() {}

    @Override
    public void hideNetError() {
        titleBar.hideNetError();
    }

    /**
     * Title helpers named after what they do; each goes to the TitleBarView call that does it.
     */
    public void setPageTitle(String title) {
        titleBar.setTitleText(title);
    }

    public void setHeaderTitle(String title) {
        titleBar.setTitleText(title);
    }

    public void setSearchHint(String hint) {
        titleBar.showSearchText(hint);
    }

    /**
     * Removes every left and right item, the default back icon too. Screens add their own after.
     */
    public void initTitleBar() {
        titleBar.clearLeftItems();
        titleBar.clearRightItems();
    }

    public void setTitleLeftIcon(int resId) {
        titleBar.addLeftIcon(resId);
    }

    public void setBackIconRes(int resId) {
        titleBar.addLeftIcon(resId);
    }

    public void addRightItem(int resId) {
        titleBar.addRightIcon(resId);
    }

    public void setRightItemIcon(int resId) {
        titleBar.addRightIcon(resId);
    }

    public void setRightButtonIcon(int resId) {
        titleBar.addRightIcon(resId);
    }

    public void setRightButtonResource(int resId) {
        titleBar.addRightIcon(resId);
    }

    public void setRightItemText(int resId) {
        titleBar.addRightText(resId);
    }

    public void setRightItemText(String text) {
        titleBar.addRightText(text);
    }

    public void setRightButtonText(String text) {
        titleBar.addRightText(text);
    }

    public void setTitleRightText(String text) {
        titleBar.addRightText(text);
    }

    public void addTextAction(String text) {
        titleBar.addRightText(text);
    }

    public void showRightItem() {
        titleBar.showRightItem(0);
    }

    /**
     * Shows (visible) or hides the right item at index.
     */
    public void setTitleRightButton(int index, boolean visible) {
        if (visible) {
            titleBar.showRightItem(index);
        } else {
            titleBar.hideRightItem(index);
        }
    }

    /**
     * Shows the right item at index.
     */
    public void setRightMenuMode(int index) {
        titleBar.showRightItem(index);
    }

    /**
     * Hides the right item at index.
     */
    public void setActionMode(int index) {
        titleBar.hideRightItem(index);
    }

    public void clearTitleRight() {
        titleBar.clearRightItems();
    }

    public void refreshTitleBar() {
        titleBar.clearRightItems();
    }

    /**
     * Alpha 0-255 of the whole title bar; only the transparent screens forward it to the bar.
     */
    public void setTitleBarAlpha(int alpha, boolean animate) {
        setTitleAlpha(alpha, animate);
    }

    /**
     * A count above 0 shows the red dot on the first right item, 0 hides it.
     */
    public void setMessageBadge(int count) {
        // For example, a count of 3 shows the hint on right item 0, while 0 or any negative count
        // hides it.
        if (count > 0) {
            titleBar.showRightHint(0);
        } else {
            titleBar.hideRightHint(0);
        }
    }

    /**
     * Full screen without the title bar, for viewers.
     */
    public void setupWindow() {
        // FLAG_FULLSCREEN hides the status bar. titleBar must already exist, so call this after
        // setContentView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        titleBar.hideTitleBar();
    }

    public void showNetworkTip() {
        titleBar.showNetError();
    }

    public void hideNetworkTip() {
        titleBar.hideNetError();
    }

}
