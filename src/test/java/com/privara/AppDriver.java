package com.privara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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

    /** Finishes the activities this driver started (after each test of a class that shares one server). */
    public void finishAll() {
        for (Activity activity : started) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        started.clear();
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
}
