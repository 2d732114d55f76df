/*
 * Keeps the signed-in user's state and a two-level cache of user profiles: SparseArray and HashMap
 * indexes in memory, backed by the AccountDao database, with remote "userinfo" requests used when
 * an entry is missing or stale. Most lookups go through getCachedUser or getUserByAccount, then
 * loadUser or loadUserByAccount, then fetchUser, and every result is stored back through
 * updateUser. On the UI thread those loaders start a background thread and return null, so the
 * result only shows up later in the caches. login, loginAsync and refreshLoginAsync restore the
 * session, then start timers, push, IM and task services. logout undoes the same state.
 */
package com.privara.module.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.App;
import com.privara.activity.accout.LoginActivity;
import com.privara.activity.accout.RegisterPhone;
import com.privara.activity.promoter.model.PromoterAccount;
import com.privara.chat.ChatManager;
import com.privara.chat.conversation.ConversationCache;
import com.privara.chat.message.MessageDatabase;
import com.privara.libs.http.HRequest;
import com.privara.libs.http.HResponse;
import com.privara.libs.network.NetworkUtils;
import com.privara.libs.utils.BroadcastUtils;
import com.privara.libs.utils.CommonUtils;
import com.privara.libs.utils.StringUtils;
import com.privara.module.account.InputValidator;
import com.privara.module.account2.VersionNoticeScheduler;
import com.privara.module.callback.SessionChecker;
import com.privara.module.callback.WordsRefreshTimer;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.push.PushUtils;
import com.privara.module.task.TrialTaskManager;
import com.privara.module.chat.db.AccountDao;
import com.privara.module.user2.PhoneVerifyScheduler;
import com.privara.module.user2.UserTagScheduler;
import com.privara.service.service.IMService;
import com.privara.tools.PrefsManager;
import com.privara.tools.cache.HistoryDao;
import com.privara.tools.cache.SignedHistoryDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide holder reached through getInstance. Its caches are shared by the caller's thread
 * and the worker threads started below; only getCachedUser, getUserByAccount and updateUser are
 * synchronized.
 */
public class UserCenter {
    public static final String ACTION_INFO_CHANGE = "com.privara.action_infochange";
    public static final String ACTION_LOGINED = "com.privara.action_yxdlogined";
    public static final String ACTION_LOGOUT = "com.privara.action_yxdlogout";
    /**
     * Created lazily by getInstance on its first call.
     */
    private static UserCenter instance = null;
    /**
     * Account string read from the account preferences by getAccount. logout resets it to empty,
     * which makes the next logged-in call read the preferences again.
     */
    private static String cachedAccount;
    private final int shortCacheMillis = 600000;
    private final int longCacheMillis = 36000000;
    /**
     * Negative means no user. isLoggedIn also needs it to be above zero, so 0 never counts as
     * signed in.
     */
    private int uid = -1;
    private AccountDao userDao = null;
    private HistoryDao tagCache = null;
    /**
     * Same User objects as usersByUid, keyed by IM account. Users without an account are only in
     * the uid index.
     */
    private Map<String, User> usersByAccount = null;
    private SparseArray<User> usersByUid = null;
    /**
     * Built lazily by hasTag or addTag from the LoginHistory records in tagCache.
     */
    private SparseArray<HistoryDao.LoginHistory> tagsById = null;
    /**
     * Users with relation 5. It is null until getFriends builds it, and updateUser keeps it in
     * step when a user's relation changes.
     */
    private List<User> friends = null;
    private Context context = null;
    private User currentUser = null;
    private PromoterAccount promoterView;
    /**
     * Comma-separated accounts, each followed by a comma, for example "a,b,".
     */
    private String contactList = null;
    /**
     * Read by checkLoginForActivity; logout sets it back to true.
     */
    private boolean needsRegister = true;

    /**
     * Private so that getInstance is the only way to build it; the application context comes from
     * App.a().
     */
    private UserCenter() {
        context = App.a();
        usersByAccount = new HashMap<>();
        usersByUid = new SparseArray<>();
        userDao = new AccountDao(context);
        tagCache = new HistoryDao();
    }

    /**
     * Refreshes the signed-in user's profile. An entry whose last activity is more than 600000 ms
     * (ten minutes) old is dropped from both indexes and loaded again. Relation 0 marks this user
     * as the current one.
     */
    private void refreshCurrentUser() {
        String account = null;
        if ((currentUser != null) && (System.currentTimeMillis() - currentUser.getLastActive() > 600000L)) {
            usersByUid.remove(uid);
            if (currentUser.getAccount() != null) {
                account = currentUser.getAccount();
                usersByAccount.remove(currentUser.getAccount());
            }
            currentUser = null;
        }
        if (currentUser != null) {
            if (currentUser.getRelation() != 0) {
                currentUser.setRelation(0);
                updateUser(currentUser);
            }
        } else {
            // The dropped entry's account is passed on so the reload can keep it. On the UI thread
            // this returns null, and currentUser stays null until the background load finishes.
            currentUser = loadUser(uid, account, true);
            if (currentUser != null) {
                currentUser.setRelation(0);
                if (currentUser.getAccount() == null) {
                    String imAccount = currentUser.getAccount();
                    currentUser.setAccount(imAccount);
                }
                updateUser(currentUser);
            }
        }
    }

    /**
     * Requires currentUser to be non-null, because it is dereferenced before any check. When the
     * profile has no IM account yet, the account is resolved through ChatManager and saved before
     * the IM login starts.
     */
    private void startImLogin() {
        if (currentUser.getAccount() != null) {
            IMService.startLogin(currentUser.getAccount());
        } else {
            String IMUsername = ChatManager.getInstance().getImAccount(currentUser.getUserId());
            if ((currentUser != null) && (IMUsername != null)) {
                currentUser.setAccount(IMUsername);
                updateUser(currentUser);
                IMService.startLogin(IMUsername);
            } else {
                DebugLogger.logErrorTagged("UserCenter", "stop IMLogin : IMUsername  err");
            }
        }
    }

    /**
     * Loads a profile from the server without blocking the UI thread. On the UI thread it hands
     * the work to LoadUserThread and returns null, and the result reaches callers only through
     * updateUser. Off the UI thread it waits for fetchUser. A negative uid always gives null.
     */
    private User loadUser(int uid, String account, boolean resolveAccount)
    {
        Object result = null;
        if (uid >= 0) {
            if (CommonUtils.isUIThread()) {
                new LoadUserThread(uid, account, resolveAccount).start();
            } else {
                result = fetchUser(uid, account, resolveAccount);
            }
        }
        return (User)result;
    }

    /**
     * Lazy singleton: the first call builds the instance and later calls return the same one.
     */
    public static UserCenter getInstance()
    {
        if (instance == null) {
            instance = new UserCenter();
        }
        return instance;
    }

    public static int getCurrentUid()
    {
        return getInstance().getUid();
    }

    /**
     * Sends a blocking "userinfo" request for the uid and maps the JSON result onto a new User. It
     * returns null when errorCode is not 0 or when the request or parsing throws.
     */
    private User fetchUser(int uid, String account, boolean resolveAccount) {
        try {
            HResponse response = HRequest.create("userinfo")
                    .addParam("uid", uid + "")
                    .send();
            JSONObject jsonObject = new JSONObject(response.getResp());
            if (jsonObject.getInt("errorCode") == 0) {
                JSONObject result = jsonObject.getJSONObject("result");
                String name = result.getString("nickname");
                // An empty nickname is replaced by a generated one, so uid 42 gets "用户42".
                String nickname = TextUtils.isEmpty(name) ? "用户" + uid : name;
                User user = new User(uid);
                user.setNickName(nickname);
                user.setBirthday(result.getString("email"));
                user.setMobile(result.getString("mobile"));
                user.setAvatar(result.getString("avatar"));
                user.setSex(result.getInt("sex"));
                user.setLevelName(result.getString("level_name"));
                user.setHobby(result.getString("birthday"));
                user.setSummary(result.getString("summary"));
                user.setExperience(result.getInt("experience"));
                user.setLevelMax(result.getInt("level_max"));
                // The account comes from the caller, or from ChatManager when none is given and
                // resolveAccount is true. It is lower-cased so that keys in usersByAccount match
                // whatever the case of the input, e.g. "Bob" is stored as "bob".
                String imAccount = account;
                if ((account == null) && (resolveAccount)) {
                    imAccount = ChatManager.getInstance().getImAccount(uid);
                }
                String lowered = imAccount;
                if (imAccount != null) {
                    lowered = StringUtils.toLowerString(imAccount);
                }
                user.setAccount(lowered);
                return user;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Returns "" when nobody is logged in, so callers never receive null. The preference value is
     * cached in cachedAccount after the first non-empty read.
     */
    public static String getAccount() {
        String account = "";
        if (getInstance().isLoggedIn()) {
            if (TextUtils.isEmpty(cachedAccount)) {
                cachedAccount = PrefsManager.getAccountPrefs().getString("account", "");
            }
            account = cachedAccount;
        }
        return account;
    }

    /**
     * Looks in memory first, then in the database. A database hit is not added to the memory index
     * here.
     */
    private synchronized User getCachedUser(int uid) {
        User user = usersByUid.get(uid);
        return user == null ? queryLocalUser(uid) : user;
    }

    /**
     * Returns null when the DAO is missing or the query throws; the exception is only printed.
     */
    private User queryLocalUser(int uid) {
        User user = null;
        if (this.userDao != null) {
            try {
                user = this.userDao.findOne("uid=" + uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Same two-step lookup as getCachedUser, keyed by IM account.
     */
    private synchronized User getUserByAccount(String account) {
        User user = usersByAccount.get(account);
        return user == null ? queryLocalByAccount(account) : user;
    }

    /**
     * Blocking sign-in for the given uid; loginAsync and refreshLoginAsync call it from worker
     * threads.
     */
    private void login(int uid) {
        this.uid = uid;
        // Restores the session from preferences when none is set, because isLoggedIn also needs a
        // session and not just a uid.
        ensureSession();
        if (!isLoggedIn()) {
            DebugLogger.logErrorTagged("UserCenter", "stop YXDLogin : UID or Session err");
        } else {
            // Called from a worker thread, so this loads the profile synchronously. Timers, the
            // login broadcast and the push channel update only start once a profile exists.
            getCurrentUser();
            if (currentUser != null) {
                SessionChecker.start();
                WordsRefreshTimer.start();
                BroadcastUtils.sendBroadCast(ACTION_LOGINED);
                DebugLogger.logDebugTagged("UserCenter", "YXDLogin");
                ConversationCache.getInstance().evictAll();
                String channalId = PrefsManager.getSettingsPrefs().getString("getuipush_channel", null);
                PushUtils.updateUserChannel(getCurrentUid(), channalId, 2);
            }
            // The "get_rmb"+uid flag is set only in onSuccess, so a failed request is tried again
            // on the next login for the same uid.
            if ((uid > 0) && (!PrefsManager.getRecordsPrefs().getBoolean("get_rmb" + uid, false))) {
                new VersionNoticeScheduler()
                {
                    @Override
                    protected void onSuccess() {
                        PrefsManager.getRecordsPrefs().edit()
                                .putBoolean("get_rmb" + UserCenter.this.getUid(), true)
                                .commit();
                    }
                }.requestVersionNotice(uid);
            }
        }
    }

    /**
     * Returns null when there is no DAO, nothing matches, or the query throws.
     */
    private User queryLocalByAccount(String account) {
        User user = null;
        if (userDao != null) {
            try {
                // Quotes are doubled so the account cannot break out of the SQL literal
                String escaped = account == null ? null : account.replace("'", "''");
                user = userDao.findOne("imaccount='" + escaped + "'");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Same UI-thread rule as loadUser: on the UI thread it starts LoadUserByNameThread and returns
     * null. A null account always gives null.
     */
    private User loadUserByAccount(String account) {
        User user = null;
        if (account != null) {
            if (CommonUtils.isUIThread()) {
                new LoadUserByNameThread(account).start();
            } else {
                user = loadUserRemote(account);
            }
        }
        return user;
    }

    /**
     * Maps an account to a uid through ChatManager and reuses the cached profile when only its
     * account needs to be set or corrected. In every other case it fetches the profile from the
     * server.
     */
    private User loadUserRemote(String account)
    {
        int uid = -1;
        User user;
        try {
            uid = ChatManager.getInstance().getUidByAccount(account);
            user = getUserOrNull(uid);
            // A cached user whose account already matches is not returned here but falls through
            // to a fresh fetch below.
            if ((user != null) && ((TextUtils.isEmpty(user.getAccount())) || (!user.getAccount().equals(account)))) {
                user.setAccount(account);
                updateUser(user);
                return user;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If the uid lookup threw, uid is still -1, and loadUser then returns null without a
        // request.
        user = loadUser(uid, account, false);
        return user;
    }

    /**
     * Fills the network session from preferences only when it is empty, so a session already set
     * in memory is left alone.
     */
    public static void ensureSession() {
        if ((TextUtils.isEmpty(NetworkUtils.getSession())) && (App.a() != null)) {
            NetworkUtils.setSession(PrefsManager.getAccountPrefs().getString("session", null));
        }
    }

    private Context getContext() {
        return context;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setPromoterView(PromoterAccount account) {
        promoterView = account;
    }

    /**
     * Single write path for profiles: it saves to the database, updates both indexes and keeps the
     * friends list and currentUser in step. Relation 1 takes a user out of friends and relation 5
     * adds them. Other values leave the list as it is.
     */
    public synchronized void updateUser(User user) {
        if (userDao != null) {
            userDao.save(user);
        }
        usersByUid.put(user.getUserId(), user);
        String account = user.getAccount();
        if (account != null) {
            usersByAccount.put(account, user);
        }
        if ((1 == user.getRelation()) && (friends != null) && (friends.contains(user))) {
            friends.remove(user);
        }
        if ((5 == user.getRelation()) && (friends != null) && (!friends.contains(user))) {
            friends.add(user);
        }
        // Replaces currentUser with the new object for the same uid, so callers holding the old
        // reference see old data.
        if ((currentUser != null) && (user.getUserId() == currentUser.getUserId())) {
            currentUser = user;
        }
    }

    /**
     * Saves the tag to history and, when the lazy index exists or is created here, indexes it by
     * id so that hasTag sees it.
     */
    public void addTag(HistoryDao.LoginHistory tag) {
        tagCache.saveHistory(tag);
        if (tagsById == null) {
            tagsById = new SparseArray<>();
        }
        tagsById.put(tag.getId(), tag);
    }

    public void setNeedsRegister(boolean needsRegister) {
        this.needsRegister = needsRegister;
    }

    /**
     * Returns true only when the user is logged in and needsRegister is true. Otherwise it opens
     * the phone-verification screen or the login screen and returns false. The verification screen
     * is pre-filled only when the stored account passes InputValidator.isValidPhone.
     */
    public boolean checkLoginForActivity(Activity activity) {
        boolean result = false;
        if (isLoggedIn()) {
            if (!needsRegister) {
                String account = PrefsManager.getAccountPrefs().getString("account", "");
                if ((!TextUtils.isEmpty(account)) && (InputValidator.isValidPhone(account))) {
                    RegisterPhone.startVerifyPhone(activity, account);
                } else {
                    RegisterPhone.startVerifyPhone(activity, "");
                }
            } else {
                result = true;
            }
        } else {
            LoginActivity.start2(activity);
        }
        return result;
    }

    /**
     * Whole-entry match against contactList; null input or no list gives false.
     */
    public boolean isContact(String account) {
        return (account != null) && (contactList != null) && (listHasEntry(account));
    }

    /**
     * Wrapping both sides in commas stops partial matches. With "ab,b," and account "b", ",ab,b,,"
     * contains ",b,", but the account "a" does not match ",a,".
     */
    private boolean listHasEntry(String account) {
        return ("," + contactList + ",").contains("," + account + ",");
    }

    public User getUser(int uid) {
        return getCachedUser(uid);
    }

    /**
     * Fills in a missing IM account from ChatManager and saves it, which also puts the user into
     * the account index.
     */
    public void fillAccount(User user) {
        if ((user != null) && (TextUtils.isEmpty(user.getAccount()))) {
            user.setAccount(ChatManager.getInstance().getImAccount(user.getUserId()));
            updateUser(user);
        }
    }

    /**
     * Appends the account followed by a comma. It skips accounts already listed, but only once a
     * list exists.
     */
    public void addContact(String account) {
        if (contactList == null) {
            contactList = (account + ",");
        } else if ((account != null) && (!listHasEntry(account))) {
            contactList += account + ",";
        }
    }

    /**
     * contains is only a quick substring check; the comma-bounded replace below does the exact
     * removal.
     */
    public void removeContact(String account) {
        if ((account != null) && (contactList != null) && (contactList.contains(account))) {
            // With "a,b," and account "b": ",a,b," becomes ",a," and then "a,". A leading comma is
            // added so the first entry can be matched too.
            contactList = ("," + contactList).replace("," + account + ",", ",").substring(1);
        }
    }

    /**
     * Negative uids return null without touching the cache or database.
     */
    public User getUserOrNull(int uid) {
        return (uid < 0) ? null : this.getUser(uid);
    }

    public int getUid() {
        return uid;
    }

    public void setContactList(String contacts) {
        contactList = contacts;
    }

    /**
     * Like getCachedUser, but entries with no activity for more than 36000000 ms (ten hours) are
     * dropped and fetched again. On the UI thread a reload returns null, and the fresh profile
     * only reaches the cache later.
     */
    public User getRefreshedUser(int uid) {
        User user = null;
        // Relation stored on a freshly loaded user when no cached entry supplies one.
        int relation = 2;
        String account = null;
        user = getCachedUser(uid);
        if ((user != null) && (System.currentTimeMillis() - user.getLastActive() > 36000000L)) {
            relation = user.getRelation();
            account = user.getAccount();
            usersByUid.remove(uid);
            usersByAccount.remove(user.getAccount());
            user = null;
        }
        if (user == null) {
            user = loadUser(uid, account, false);
            if (user != null) {
                if (user.getAccount() != null) {
                    // The old relation is only set back when the fetched profile has an account,
                    // since fetchUser here is not asked to resolve one.
                    user.setRelation(relation);
                }
                updateUser(user);
            }
        }
        return user;
    }

    public void setContactListPlaceholder() {
    }

    /**
     * Reloads only when there is no current user or the uid has changed. On the UI thread it
     * returns the cached or null value straight away and refreshes in the background. It
     * broadcasts ACTION_INFO_CHANGE once a profile is set.
     */
    public User getCurrentUser() {
        if ((currentUser == null) || (uid != currentUser.getUserId())) {
            currentUser = getCachedUser(uid);
            if (CommonUtils.isUIThread()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserCenter.this.refreshCurrentUser();
                        if (currentUser != null) {
                            BroadcastUtils.sendBroadCast(UserCenter.ACTION_INFO_CHANGE);
                        }
                    }
                }).start();
            } else {
                refreshCurrentUser();
            }
        }
        return currentUser;
    }

    public User getUserByAccountOrNull(String account) {
        return TextUtils.isEmpty(account) ? null : getUserByAccount(account);
    }

    /**
     * Full sign-in off the UI thread. Every step after login runs in order on one worker thread,
     * so each blocking lookup finishes before the next one starts.
     */
    public void loginAsync(final int uid) {
        new Thread() {
            @Override
            public void run() {
                // Records when the login check last ran; logout writes the same key.
                PrefsManager.getRecordsPrefs().edit().putLong("lastCheckLogin", System.currentTimeMillis()).apply();
                UserCenter.this.login(uid);
                // Loads the "yxdadmin1" profile and adds it as a friend in MsgBundleManager.
                User user = UserCenter.this.getUserByAccountRemote("yxdadmin1");
                if (user != null) {
                    MsgBundleManager.getInstance().addFriend(user);
                }
                new UserTagScheduler().requestTags(uid);
                new PhoneVerifyScheduler().requestSoundVerify(uid);
                // IM login needs the profile, because startImLogin dereferences currentUser.
                if (currentUser != null) {
                    startImLogin();
                } else {
                    DebugLogger.logErrorTagged("UserCenter", "stop IMLogin : me == null");
                }
                TrialTaskManager.getInstance().loadTasks(uid);
            }
        }.start();
    }

    /**
     * Looks up a profile by account using the ten-hour staleness rule, and fetches it when it is
     * missing or stale. It keeps the relation of a dropped entry, or uses 2 for a new one. An
     * empty account returns null.
     */
    public User getUserByAccountRemote(String account) {
        User user = null;
        int relation = 2;
        if (!TextUtils.isEmpty(account)) {
            user = getUserByAccount(account);
            if ((user != null) && (System.currentTimeMillis() - user.getLastActive() > 36000000L)) {
                relation = user.getRelation();
                usersByUid.remove(user.getUserId());
                usersByAccount.remove(account);
                user = null;
            }
            if (user == null) {
                user = loadUserByAccount(account);
                if (user != null) {
                    user.setRelation(relation);
                    updateUser(user);
                }
            }
        }
        return user;
    }

    public String getCurrentUserLabel() {
        return currentUser == null ? null : currentUser.getLabel();
    }

    /**
     * The signed-in uid always counts as tagged. Other ids are checked against the history records
     * loaded from tagCache on the first call.
     */
    public boolean hasTag(int tagId) {
        boolean result = true;
        if (tagId != getUid()) {
            if (tagsById == null) {
                tagsById = new SparseArray();
                List<HistoryDao.LoginHistory> histories = tagCache.getHistory();
                if (histories.size() > 0) {
                    for (HistoryDao.LoginHistory history : histories) {
                        tagsById.put(history.getId(), history);
                    }
                }
            }
            result = tagsById.get(tagId) != null;
        }
        return result;
    }

    /**
     * Contact count plus one. When ChatManager has no list it returns 0 for uid 5345536 and 1 for
     * every other uid.
     */
    public int getContactCount()
    {
        int i = 0;
        List contacts = ChatManager.getInstance().getContacts();
        if (contacts == null) {
            if (uid == 5345536) {
                i = 0;
            } else {
                i = 1;
            }
        } else {
            i = contacts.size() + 1;
        }
        return i;
    }

    public void notifyPromoterTitle(String title) {
        if (promoterView != null) {
            promoterView.setBankName(title);
        }
    }

    /**
     * Merges ChatManager's contact accounts with local users of relation one. Accounts with no
     * local record are fetched, marked relation 1 and saved. On the UI thread those fetches return
     * null, so such contacts are left out.
     */
    public List<User> getContacts() {
        List<String> accounts = ChatManager.getInstance().getContacts();
        if (accounts == null) {
            // For uid 5345536 with no contacts, null is returned instead of a list.
            if (uid == 5345536) {
                return null;
            }
            accounts = new ArrayList();
        }
        if (uid != 5345536) {
            // Puts "yxdadmin1" first in the account list, which is ChatManager's own list when it
            // returned one.
            accounts.add(0, "yxdadmin1");
        }
        DebugLogger.logDebugTagged("UserCenter", "getContacts: " + accounts.toString());
        List<User> users = userDao.findByRelationOne();
        Map<String, User> map = new HashMap<>();
        for (User user : users) {
            fillAccount(user);
            map.put(user.getAccount(), user);
        }
        DebugLogger.logDebugTagged("UserCenter", "locals: " + users.toString());
        try {
            // Entries are matched on the account string. A thrown exception stops the loop but
            // keeps the users gathered so far.
            for (String account : accounts) {
                if (!map.containsKey(account)) {
                    User remoteUser = getUserByAccountRemote(account);
                    if (remoteUser != null) {
                        remoteUser.setRelation(1);
                        users.add(remoteUser);
                        updateUser(remoteUser);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return users;
    }

    public void notifyPromoterSubtitle(String subtitle) {
        if (promoterView != null) {
            promoterView.setRealName(subtitle);
        }
    }

    /**
     * Reverses login: it clears stored uid and session, memory and database caches, dependent
     * managers, and the IM service, then broadcasts ACTION_LOGOUT. uid is -1 before the broadcast
     * goes out, so receivers see a logged-out state.
     */
    public void logout()
    {
        PrefsManager.getAccountPrefs().edit().putInt("uid", -1).putString("session", "").apply();
        PrefsManager.getRecordsPrefs().edit().putLong("lastCheckLogin", System.currentTimeMillis()).putLong("lastMatchTime", -1L).apply();
        DebugLogger.logDebugTagged("UserCenter", "UID:" + uid + " exit");
        uid = -1;
        NetworkUtils.setSession(null);
        currentUser = null;
        // Removes every locally saved profile, not just the current user's.
        userDao.clearAll();
        usersByAccount.clear();
        usersByUid.clear();

        MessageDatabase.getInstance(context).clearStatements();
        MsgBundleManager.getInstance().clearAll();
        TrialTaskManager.getInstance().clearCache();
        friends = null;
        BalanceManager.getInstance().clearBalances();
        ConversationCache.getInstance().evictAll();
        SessionChecker.stop();
        Intent intent = new Intent();
        intent.setClass(getContext(), IMService.class);
        getContext().stopService(intent);
        contactList = null;
        SignedHistoryDb.cachedDate = null;
        BroadcastUtils.sendBroadCast(ACTION_LOGOUT);
        needsRegister = true;
        promoterView = null;
        cachedAccount = "";
    }

    /**
     * Signed in means a positive uid and a non-empty network session; each is set separately.
     */
    public boolean isLoggedIn() {
        return (uid > 0) && (!TextUtils.isEmpty(NetworkUtils.getSession()));
    }

    /**
     * Returns the literal "self" when no profile is loaded; otherwise returns the account, which
     * may be null.
     */
    public String getCurrentAccountOrSelf() {
        return currentUser == null ? "self" : currentUser.getAccount();
    }

    /**
     * Reads the stored uid only while the in-memory one is negative, so a uid already set wins.
     */
    public int loadUid() {
        if (uid < 0) {
            uid = PrefsManager.getAccountPrefs().getInt("uid", -1);
        }
        return uid;
    }

    public void sendInfoChange() {
        BroadcastUtils.sendBroadCast(context, ACTION_INFO_CHANGE);
    }

    /**
     * Built once from the relation-five database records, which are also indexed. An empty list is
     * cached too, such as before login, and is not rebuilt until clearCaches or logout sets
     * friends back to null.
     */
    public List<User> getFriends() {
        if (friends == null) {
            friends = new ArrayList();
            if ((uid > 0) && (userDao != null)) {
                for (User user : this.userDao.findByRelationFive()) {
                    friends.add(user);
                    usersByAccount.put(user.getAccount(), user);
                    usersByUid.put(user.getUserId(), user);
                }
            }
        }
        return friends;
    }

    /**
     * Returns null unless a user is signed in and the DAO exists. Each record returned is also put
     * into both memory indexes.
     */
    public List<User> loadLocalFriends() {
        List<User> users = null;
        if ((uid > 0) && (userDao != null)) {
            users = userDao.findRelatedAccounts();
            for (User user : users) {
                usersByAccount.put(user.getAccount(), user);
                usersByUid.put(user.getUserId(), user);
            }
        }
        return users;
    }

    /**
     * Returns the cached object for the first friend's account, which may be null when that
     * account is not indexed.
     */
    public User getFirstFriend() {
        return (friends != null) && (friends.size() > 0) ? usersByAccount.get(friends.get(0).getAccount()) : null;
    }

    /**
     * Clears only the memory caches; database records and currentUser are kept.
     */
    public void clearCaches() {
        if (this.usersByAccount != null) {
            this.usersByAccount.clear();
        }
        if (this.usersByUid != null) {
            this.usersByUid.clear();
        }
        if (this.friends != null) {
            this.friends.clear();
            this.friends = null;
        }
    }

    /**
     * Runs startImLogin on a new thread, so currentUser must already be set before calling.
     */
    public void startImLoginAsync() {
        new Thread() {
            @Override
            public void run() {
                UserCenter.this.startImLogin();
            }
        }.start();
    }

    /**
     * Restores the saved uid on the calling thread, then signs in again in the background. The
     * tag, phone verification, admin-friend and task requests run even when uid is not positive.
     */
    public void refreshLoginAsync()
    {
        loadUid();
        new Thread()
        {
            @Override
            public void run() {
                if (uid > 0) {
                    UserCenter.this.login(uid);
                    if (currentUser != null) {
                        UserCenter.this.startImLogin();
                    } else {
                        DebugLogger.logErrorTagged("UserCenter", "stop IMLogin : me == null");
                    }
                }
                new UserTagScheduler().requestTags(uid);
                new PhoneVerifyScheduler().requestSoundVerify(uid);
                User user = UserCenter.this.getUserByAccountRemote("yxdadmin1");
                if (user != null) {
                    MsgBundleManager.getInstance().addFriend(user);
                }
                TrialTaskManager.getInstance().loadTasks(uid);
            }
        }.start();
    }

    /**
     * Reads back the value stored by notifyPromoterTitle through setBankName; null when no
     * promoter view is set.
     */
    public String getPromoterCode()
    {
        String code = null;
        if (promoterView != null) {
            code = promoterView.getBankName();
        }
        return code;
    }

    public boolean isPromoterFlagged() {
        return (promoterView != null) && (promoterView.hasAlipayAccount());
    }

    public String getPromoterName() {
        return promoterView != null ? promoterView.getAlipayAccount() : null;
    }

    public String getPromoterExtra() {
        return promoterView != null ? promoterView.getRealName() : null;
    }

    public float getPromoterScore() {
        return promoterView != null ? promoterView.getMinWithdraw() : 0.0F;
    }

    /**
     * Background loader started by loadUser on the UI thread. Its result is only stored through
     * updateUser and is never returned to the caller.
     */
    class LoadUserThread extends Thread
    {
        String accountName = null;
        int uid = -1;
        boolean refresh = false;

        public LoadUserThread(int uid, String accountName, boolean refresh) {
            this.accountName = accountName;
            this.uid = uid;
            this.refresh = refresh;
        }

        @Override
        public void run() {
            User user = fetchUser(uid, accountName, refresh);
            if (user != null) {
                updateUser(user);
            }
        }
    }

    /**
     * Background loader started by loadUserByAccount. loadUserRemote runs here off the UI thread,
     * so it fetches the profile synchronously.
     */
    class LoadUserByNameThread extends Thread
    {
        String accountName = null;

        public LoadUserByNameThread(String accountName) {
            this.accountName = accountName;
        }

        @Override
        public void run() {
            User user = loadUserRemote(accountName);
            if (user != null) {
                updateUser(user);
            }
        }
    }
}
