/*
 * Process-wide logging hub kept in static fields: each write helper checks one bit of flags,
 * formats an entry as level letter, two tabs, tag, tab, message and a dashed separator, appends it
 * to logBuffer and passes it synchronously, on the caller's thread, to the single registered
 * listener. Bits are 0x01 net, 0x02 error, 0x04 warn, 0x08 debug, 0x10 stack trace and 0x20
 * logcat; each toggle flips its bit, saves and returns the new state. init must run before any
 * toggle because saveFlags uses prefs, and installCrashHandler supplies the directory
 * LogFilesFragment reads.
 */
package com.wellezo.activity.debug;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

/**
 * Static in-memory log buffer with per-level switches. The switches are bits in flags, persisted
 * in the "wellezo" preferences under "debug_flags" so they survive restarts.
 */
public class DebugLogger {
    public interface LogListener {
        void onLog(String log);
    }

    public interface DebugInfoProvider {

        void refresh();

        String getInfo();
    }

    /**
     * Grows with every accepted entry until clearLogs; Vector's synchronized methods let writers
     * on different threads append to it.
     */
    private static final Vector<String> logBuffer = new Vector<>();
    private static String logDir;
    private static SharedPreferences prefs;
    private static int flags = 0;
    private static DebugInfoProvider infoProvider;
    /**
     * Single slot; setListener replaces any earlier listener, and null turns notifications off.
     */
    private static LogListener listener = null;

    /**
     * apply saves asynchronously; the in-memory flags are already current, so callers never wait
     * on the write.
     */
    private static void saveFlags() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("debug_flags", flags);
        editor.apply();
    }

    /**
     * A missing key leaves every bit clear, so all levels start off.
     */
    public static void init(Context ctx) {
        prefs = ctx.getSharedPreferences("wellezo", Context.MODE_PRIVATE);
        flags = prefs.getInt("debug_flags", 0);
    }

    public static void setInfoProvider(DebugInfoProvider provider) {
        infoProvider = provider;
    }

    public static void setListener(LogListener listener) {
        DebugLogger.listener = listener;
    }

    private static void notifyListener(String log) {
        if (listener != null) {
            listener.onLog(log);
        }
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ ERROR ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static void logError(String e) {
        writeError(null, "ERROR", e);
    }

    public static void logErrorTagged(String tag, String e) {
        writeError(null, tag, e);
    }

    public static void logErrorWithThrowable(Throwable t, String e) {
        writeError(t, "ERROR", e);
    }

    /**
     * The throwable's trace goes to standard error under the stack-trace bit alone, independent of
     * whether the error bit lets the entry into the buffer.
     */
    public static void writeError(Throwable t, String tag, String err) {
        if (isStackTraceEnabled()) {
            if (t != null) {
                t.printStackTrace();
            }
        }

        if (isErrorEnabled()) {
            // For tag "ERROR" and message "x" the entry is "E", two tabs, "ERROR", a tab, "x",
            // then a newline, dashes and a newline; the leading letter is what DebugActivity
            // colours by.
            String log = String.format("E\t\t%s\t%s\n-----------------------\n", tag, err);
            logBuffer.add(log);
            notifyListener(log);
        }
    }

    public static void e(Throwable t, String tag, String err) {
        writeError(t, tag, err);
    }

    public static boolean isErrorEnabled() {
        return (flags & 0x02) != 0;
    }

    /**
     * Clear-or-set on 0x02: flags 0x03 becomes 0x01, and flags 0x01 becomes 0x03.
     */
    public static boolean toggleErrorLog() {
        if (isErrorEnabled()) {
            flags &= ~0x02;
        } else {
            flags |= 0x02;
        }

        saveFlags();
        return isErrorEnabled();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ WARN ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static void logWarn(String s) {
        writeWarn(null, "WARN", s);
    }

    public static void logWarnTagged(String tag, String s) {
        writeWarn(null, tag, s);
    }

    public static void logWarnWithThrowable(Throwable t, String s) {
        writeWarn(t, "WARN", s);
    }

    private static void writeWarn(Throwable t, String tag, String s) {
        if (isStackTraceEnabled()) {
            if (t != null) {
                t.printStackTrace();
            }
        }

        if (isWarnEnabled()) {
            String log = String.format("W\t\t%s\t%s\n-----------------------\n", tag, s);
            logBuffer.add(log);
            notifyListener(log);
        }
    }

    public static boolean isWarnEnabled() {
        return (flags & 0x04) != 0;
    }

    public static boolean toggleWarnLog() {
        if (isWarnEnabled()) {
            flags &= ~0x04;
        } else {
            flags |= 0x04;
        }

        saveFlags();
        return isWarnEnabled();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ DEBUG ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static void logDebug(String log) {
        writeDebug(null, "DEBUG", log);
    }

    public static void log(String log) {
        logDebug(log);
    }

    public static void logDebugTagged(String tag, String log) {
        writeDebug(null, tag, log);
    }

    public static void logDebugWithThrowable(Throwable t, String log) {
        writeDebug(t, "DEBUG", log);
    }

    public static void writeDebug(Throwable t, String tag, String s) {
        if (isStackTraceEnabled()) {
            if (t != null) {
                t.printStackTrace();
            }
        }

        if (isDebugEnabled()) {
            String log = String.format("D\t\t%s\t%s\n-----------------------\n", tag, s);
            logBuffer.add(log);
            notifyListener(log);
        }
    }

    public static boolean isDebugEnabled() {
        return (flags & 0x08) != 0;
    }

    public static boolean toggleDebugLog() {
        if (isDebugEnabled()) {
            flags &= ~0x08;
        } else {
            flags |= 0x08;
        }

        saveFlags();
        return isDebugEnabled();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ Stack Trace ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static boolean isStackTraceEnabled() {
        return (flags & 0x10) != 0;
    }

    /**
     * 0x10 gates only the printStackTrace calls in the write helpers, never a buffer entry.
     */
    public static boolean toggleStackTrace() {
        if (isStackTraceEnabled()) {
            flags &= ~0x10;
        } else {
            flags |= 0x10;
        }

        saveFlags();
        return isStackTraceEnabled();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ logcat ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static boolean isLogcatEnabled() {
        return (flags & 0x20) != 0;
    }

    public static boolean toggleLogcat() {
        if (isLogcatEnabled()) {
            flags &= ~0x20;
        } else {
            flags |= 0x20;
        }

        saveFlags();
        return isLogcatEnabled();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ Crash Handler ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static void installCrashHandler(String dir) {
        // Wraps the previous default handler, which may be null, in a CrashHandler for dir, and
        // records dir for getLogDir.
        logDir = dir;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(handler, dir));
    }

    /**
     * Null until installCrashHandler has run.
     */
    public static String getLogDir() {
        return logDir;
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ NET_DEBUG ~~~~~~~~~~~~~~~~~~~~~~~~//
    public static void logNetDebug(String log) {
        writeNetDebug(null, "NET_DEBUG", log);
    }

    public static void logNetDebugTagged(String tag, String log) {
        writeNetDebug(null, tag, log);
    }

    /**
     * Net entries use the letter N and share bit 0x01 with writeNetError.
     */
    private static void writeNetDebug(Throwable t, String tag, String s) {
        if (isStackTraceEnabled()) {
            if (t != null) {
                t.printStackTrace();
            }
        }

        if (isNetEnabled()) {
            String log = String.format("N\t\t%s\t%s\n-----------------------\n", tag, s);
            logBuffer.add(log);
            notifyListener(log);
        }
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ NET_ERROR ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static void logNetError(String e) {
        writeNetError(null, "NET_ERR", e);
    }

    public static void logNetErrorTagged(String tag, String e) {
        writeNetError(null, tag, e);
    }

    /**
     * Net errors are written with the error letter E but are gated by the net bit 0x01, not the
     * error bit.
     */
    private static void writeNetError(Throwable t, String tag, String s) {
        if (isStackTraceEnabled()) {
            if (t != null) {
                t.printStackTrace();
            }
        }

        if (isNetEnabled()) {
            String log = String.format("E\t\t%s\t%s\n-----------------------\n", tag, s);
            logBuffer.add(log);
            notifyListener(log);
        }
    }

    /**
     * s becomes the tag and the message is empty, so the entry reads letter, two tabs, s, a tab
     * and nothing after it before the separator.
     */
    public static void logNet(boolean error, String s) {
        if (isNetEnabled()) {
            if (error) {
                writeNetError(null, s, "");
            } else {
                writeNetDebug(null, s, "");
            }
        }
    }

    public static boolean isNetEnabled() {
        return (flags & 0x01) != 0;
    }

    public static boolean toggleNetDebug() {
        if (isNetEnabled()) {
            flags &= ~0x01;
        } else {
            flags |= 0x01;
        }

        saveFlags();

        return isNetEnabled();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~ Debug Info ~~~~~~~~~~~~~~~~~~~~~~~~//

    public static String getDebugInfo() {
        // The header line is always present; the provider's text is appended only when both the
        // provider and its getInfo result are non-null, and getInfo is called twice.
        StringBuilder info = new StringBuilder();
        info.append("---------[DEBUG INFOS]---------\n");

        if (infoProvider != null) {
            info.append(infoProvider.getInfo() != null ? infoProvider.getInfo() : "");
        }

        return info.toString();
    }

    public static DebugInfoProvider getInfoProvider() {
        return infoProvider;
    }

    public static Vector<String> getLogs() {
        // Returns the live buffer itself, so callers see later entries and changes they make
        // affect the logger.
        return logBuffer;
    }

    public static boolean hasFlags() {
        // True if any switch bit is set.
        return flags != 0;
    }

    /**
     * The null passed to the listener is the clear signal DebugActivity.onLog turns into message
     * 1.
     */
    public static void clearLogs() {
        logBuffer.clear();
        if (listener != null)
            listener.onLog(null);
    }

}
