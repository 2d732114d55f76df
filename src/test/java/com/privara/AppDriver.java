package com.privara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.server.PrivaraServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user would under Robolectric: starts the replacement server and points the
 * app at it, launches the manifest's launcher activity, follows the activities it starts, and
 * reads or draws what the screen shows. Used by the start runner (Launch) and the start tests.
 */
public final class AppDriver {

    private final PrivaraServer server = new PrivaraServer();
    private final List<Activity> started = new ArrayList<Activity>();

    /**
     * Starts the replacement server and sets privara.host (and privara.push, where the Getui
     * stand-in asks for pushes); call before the app is created.
     */
    public static AppDriver withServer() throws IOException {
        AppDriver driver = new AppDriver();
        System.setProperty("privara.host", driver.server.start());
        System.setProperty("privara.push", driver.server.getBaseUrl());
        return driver;
    }

    public PrivaraServer server() {
        return server;
    }

    public void stop() {
        finishAll();
        server.stop();
        System.clearProperty("privara.host");
        System.clearProperty("privara.push");
    }

    /**
     * Finishes the activities this driver started (after each test of a class that shares one
     * server) and ends the app's process on its device: the download, notification, cache,
     * game and local-broadcast singletons that hold this test's app, its files or its games are made again by the next
     * test's app, which finds no cached answers.
     */
    public void finishAll() {
        for (Activity activity : started) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        started.clear();
        for (String type : new String[] {"com.privara.tools.download.DownloadManager2",
                "com.privara.tools.download.DownloadStorage", "com.privara.tools.cache.DownloadDao",
                "com.privara.service.NotificationHelper", "com.privara.libs.utils.AppUtils",
                "com.privara.libs.network.CacheUtils"}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(
                    org.robolectric.util.ReflectionHelpers.loadClass(getClass().getClassLoader(), type), "instance", null);
        }
        // and the receivers registered in it
        org.robolectric.util.ReflectionHelpers.setStaticField(
                android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        ((java.util.concurrent.atomic.AtomicReference<?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                com.privara.tools.LocalBroadcastHelper.class, "managerRef")).set(null);
        // a new device too: no answers that the app cached from this test's server
        File cache = new File(com.privara.libs.utils.DeviceUtils.getCacheDataPath());
        File[] cached = cache.listFiles();
        for (int i = 0; cached != null && i < cached.length; i++) {
            cached[i].delete();
        }
        // the game manager is a final singleton: its fields go back to a new one's
        Object games = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.privara.module.game2.GameManager.class, "instance");
        Object fresh = org.robolectric.util.ReflectionHelpers.callConstructor(com.privara.module.game2.GameManager.class);
        for (java.lang.reflect.Field field : com.privara.module.game2.GameManager.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                org.robolectric.util.ReflectionHelpers.setField(games, field.getName(),
                        org.robolectric.util.ReflectionHelpers.getField(fresh, field.getName()));
            }
        }
    }

    /**
     * Starts the app from its launcher as on a first run (splash, guide paged to its button) and
     * returns the main screen with its home tab loaded.
     */
    public Activity toMain() throws ClassNotFoundException {
        Activity screen = launch();
        while (screen != null && !"MainActivityV3".equals(screen.getClass().getSimpleName())) {
            Activity next = next();
            if (next == null && screen.findViewById(R.id.btn_gouse) != null) {
                pageGuideToEnd(screen);
                screen.findViewById(R.id.btn_gouse).performClick();
                next = next();
            }
            if (next == null) {
                next = waitForNext(8000);
            }
            screen = next;
        }
        if (screen == null) {
            throw new IllegalStateException("the start did not reach the main screen");
        }
        settle(1000);
        return screen;
    }

    /**
     * Logs in through the login screen as a user does (account and password typed, 登录 tapped);
     * returns the login screen, which finishes on success.
     */
    public Activity logIn(String account, String password) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Activity login = start(new Intent().setClassName(app, "com.privara.activity.accout.LoginActivity"));
        ((TextView) login.findViewById(R.id.login_admin)).setText(account);
        ((TextView) login.findViewById(R.id.login_pass)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        settle(2000);
        return login;
    }

    /** Builds the activity that the manifest names for MAIN/LAUNCHER, from its launcher intent. */
    public Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        launcher.setClassName(app, found.get(0).activityInfo.name);
        return start(launcher);
    }

    /** Creates, starts and resumes the activity an intent names. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        started.add(activity);
        settle(300);
        return activity;
    }

    /**
     * Runs the main looper while background work (network, timers) goes on, for about ms; the
     * looper's clock moves with real time, so delayed tasks run when they are due.
     */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
    }

    /** The next activity the app asked to start, built and shown; null if none was asked for. */
    public Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Waits up to ms for the app to start another activity, then shows it. */
    public Activity waitForNext(long ms) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            settle(100);
            Activity next = next();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Pages the guide's pager to its last page, as a user swipes through it. */
    public void pageGuideToEnd(Activity guide) {
        android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) guide.findViewById(R.id.vp_images);
        for (int i = pager.getCurrentItem() + 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            settle(50);
        }
    }

    /** The texts the screen shows, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the decor view on a 480x800 bitmap and writes it to target/screens/<n>-<activity>.png. */
    public static File snapshot(Activity activity, int n) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = 480;
        int height = 800;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** The texts under a view (a popup's content, a list row), in view order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    /** The first visible TextView under root showing exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown row of a list that shows this text, as a user taps it; false if none does. */
    public static boolean clickRow(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (findText(row, text) != null) {
                int position = list.getPositionForView(row);
                return list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /**
     * Hands a finished screen's result to the screen that started it for a result, as the system
     * does when the finished one goes away.
     */
    public void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        settle(300);
    }

    // ---- services and server calls (push, downloads)

    /**
     * Runs the services of the given class that the app asked to start (other started services are
     * dropped), as the system would: each created and started with its intent; an IntentService
     * then works on its own thread, so settle afterwards. Returns how many ran.
     */
    public int runStartedServices(Class<? extends android.app.Service> type) {
        int ran = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, ++ran);
            }
        }
        return ran;
    }

    /**
     * Sends a form POST to the replacement server (as its operator or another client would) and
     * returns the answer's envelope.
     */
    public org.json.JSONObject call(String route, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(java.net.URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection)
                new java.net.URL(server.getBaseUrl() + "/" + route).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.getOutputStream().write(form.toString().getBytes("UTF-8"));
        java.io.InputStream in = conn.getInputStream();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        in.close();
        try {
            return new org.json.JSONObject(new String(body.toByteArray(), "UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException("no envelope from " + route, e);
        }
    }

    /**
     * Queues a push for uid 1 through the server (as its operator) and waits while the Getui
     * stand-in hands it to the push receiver, then runs the TaskService that it starts, once;
     * returns the server's answer.
     */
    public org.json.JSONObject pushToUser1(String payload) throws IOException {
        org.json.JSONObject queued = call("service_push/backend/push_message", "uid", "1", "payload", payload);
        org.junit.Assert.assertEquals(queued.toString(), 0, queued.optInt("errorCode", -1));
        int ran = 0;
        for (int i = 0; i < 10 && ran == 0; i++) {
            settle(500);
            ran = runStartedServices(com.privara.service.service.TaskService.class);
        }
        org.junit.Assert.assertEquals(1, ran);
        return queued;
    }

    /**
     * Taps the shown text as a user does: the nearest view around it that takes clicks, or the
     * list row holding it; false when no view shows the text.
     */
    public static boolean tapText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                return v.performClick();
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /**
     * Taps the title bar's right item at index (0 = the first one the screen added), as a user
     * taps an action such as 发表, 收藏 or 分享.
     */
    public static void clickTitleRight(Activity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.ll_title_right)).getChildAt(index).performClick();
    }

    /**
     * Measures and lays out the screen at 480x800 as snapshot does, so that views changed since
     * the last pass (rows a list was given, a list scrolled) are placed as the user sees them.
     */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /** Drags the view from y=50 down by the given distance and lets go, as a pull to refresh. */
    public static void pull(View view, float distance) {
        touch(view, MotionEvent.ACTION_DOWN, 50);
        touch(view, MotionEvent.ACTION_MOVE, 80);
        touch(view, MotionEvent.ACTION_MOVE, 50 + distance / 2);
        touch(view, MotionEvent.ACTION_MOVE, 50 + distance);
        touch(view, MotionEvent.ACTION_UP, 50 + distance);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    // ---- chat: long-running services, multipart uploads, singletons (messages, friends, share)

    /**
     * Creates and starts the last started service of the given class (others are dropped) and
     * returns its controller, so the test can destroy it when the app stops it; null if none was
     * asked for.
     */
    public <T extends android.app.Service> org.robolectric.android.controller.ServiceController<T> startService(
            Class<T> type) {
        org.robolectric.android.controller.ServiceController<T> controller = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        }
        return controller;
    }

    /**
     * Sends a multipart POST with one file part (as another client's upload) to the replacement
     * server and returns the answer's envelope.
     */
    public org.json.JSONObject upload(String route, String filePart, String fileName, byte[] data,
            String... keysAndValues) throws IOException {
        String boundary = "----privara" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i]
                    + "\"\r\n\r\n" + keysAndValues[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + filePart
                + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes("UTF-8"));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection)
                new java.net.URL(server.getBaseUrl() + "/" + route).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.getOutputStream().write(body.toByteArray());
        java.io.InputStream in = conn.getInputStream();
        java.io.ByteArrayOutputStream answer = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            answer.write(buf, 0, n);
        }
        in.close();
        try {
            return new org.json.JSONObject(new String(answer.toByteArray(), "UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException("no envelope from " + route, e);
        }
    }

    /**
     * Forgets the app singletons that keep the Application (or its files) of an earlier test, so
     * they are made again for this test's app as in a new process. Each argument is
     * "fully.qualified.Class#staticField".
     */
    public static void forgetSingletons(String... classAndField) throws Exception {
        for (String one : classAndField) {
            int hash = one.indexOf('#');
            java.lang.reflect.Field field = Class.forName(one.substring(0, hash))
                    .getDeclaredField(one.substring(hash + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Forgets the chat's singletons before a chat test, so its app makes them again as a new process would. */
    public static void newChatProcess() throws Exception {
        forgetSingletons("com.privara.chat.client.ChatClientFactory#instance",
                "com.privara.chat.message.MessageDatabase#instance",
                "com.privara.service.NotificationHelper#instance", "com.privara.module.user.GroupCenter#instance");
    }

    /**
     * Logs uid 1 in through the login screen, runs the IM service that UserCenter starts and waits
     * until it is logged in to chat; returns that service.
     */
    public org.robolectric.android.controller.ServiceController<com.privara.service.service.IMService> logInToChat()
            throws Exception {
        logIn("13800000001", "123456");
        org.robolectric.android.controller.ServiceController<com.privara.service.service.IMService> im = null;
        for (int i = 0; i < 20 && im == null; i++) {
            im = startService(com.privara.service.service.IMService.class);
            settle(100);
        }
        org.junit.Assert.assertNotNull("IMService started", im);
        for (int i = 0; i < 30 && !com.privara.chat.ChatManager.getInstance().isConnected(); i++) {
            settle(100);
        }
        org.junit.Assert.assertTrue("logged in to chat", com.privara.chat.ChatManager.getInstance().isConnected());
        return im;
    }

    /**
     * Ends a chat test: finishAll, then the user logs out, which stops IMService, and the system
     * destroys the service (im, null if the test started none).
     */
    public void endChat(org.robolectric.android.controller.ServiceController<?> im) {
        finishAll();
        if (com.privara.module.user.UserCenter.getInstance().isLoggedIn()) {
            com.privara.module.user.UserCenter.getInstance().logout();
        }
        if (im != null) {
            im.destroy();
        }
    }

    /** The search panel (SearchPanel's popup) that a tap on a search bar opened. */
    public View searchPanel() {
        settle(600);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no search panel is showing");
        }
        return popup.getContentView();
    }

    /**
     * Types the keyword into the panel's field, presses the keyboard's search key and waits while
     * the panel's busy mark shows; returns the panel's list.
     */
    public android.widget.ListView search(View panel, String keyword) {
        android.widget.EditText field = (android.widget.EditText) panel.findViewById(R.id.et_search);
        field.setText(keyword);
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        View busy = panel.findViewById(R.id.progress_image);
        long end = System.currentTimeMillis() + 5000;
        do {
            settle(100);
        } while (busy.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end);
        return ((com.privara.base.widget.SearchListView) panel.findViewById(R.id.lv_listview)).getRefreshableView();
    }
}
