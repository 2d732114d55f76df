/*
 * Keeps one shared list of blocked keywords and checks text against it. The list starts from a
 * pipe-separated string in legacy preferences, and fetchWords refreshes it from the server. A
 * non-empty result replaces the list and is stored for the next start; an empty one only clears
 * the in-memory list. isAllowed rejects text whose normalized form contains a listed keyword.
 */
package com.privara.module.callback;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;
import com.privara.tools.PrefsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordFilter extends NetworkJsonScheduler {
    private static KeywordFilter instance = null;
    private SharedPreferences prefs = null;
    private List<String> blacklist = null;
    /**
     * -1 makes the first fetchWords call always send, since any current time minus -1 exceeds the
     * threshold.
     */
    private long lastRequestTime = -1L;

    private KeywordFilter() {
        blacklist = new ArrayList<>();
        prefs = PrefsManager.getLegacyPrefs();
        String blacks = prefs.getString("blacks", null);

        if (!TextUtils.isEmpty(blacks)) {
            blacks = blacks.trim();
            String[] blks = blacks.split("\\|");
            blacklist = new ArrayList<>(Arrays.asList(blks));
        }
    }

    public static KeywordFilter getInstance() {
        if (instance == null) {
            instance = new KeywordFilter();
        }

        return instance;
    }

    private String normalize(String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.trim();
            // Removes full-width and ASCII commas, the full-width full stop, hyphens, underscores,
            // dots and whitespace, so " a-b c. " becomes "abc" and punctuation placed between
            // letters doesn't prevent a match.
            s = s.replaceAll("[。，,\\-_\\.\\s]*", "");
            return s;
        }
        return null;
    }

    /**
     * Returns false on the first keyword found inside the normalized word; an empty list, null or
     * empty input, or text that normalizes to nothing is allowed.
     */
    public boolean isAllowed(String word) {
        if (blacklist.size() > 0) {
            word = normalize(word);
            if (!TextUtils.isEmpty(word) && blacklist.size() > 0) {
                for (String blk : blacklist) {
                    if (word.contains(blk)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    public void fetchWords() {
        long current = System.currentTimeMillis();
        // just under the two-hour refresh period
        if (current - lastRequestTime > 7150000L) {
            lastRequestTime = current;
            sendRequest(HRequest.create("words"));
        }
    }

    @Override
    protected void onFailed(int code, String msg) {
        DebugLogger.logDebugTagged("KeywordFilter", msg);
    }

    @Override
    protected void onResponse(JSONObject response, boolean fromCache)
            throws JSONException {
        if (isResultOK(response)) {
            String words = response.getString("result");
            if (TextUtils.isEmpty(words)) {
                blacklist.clear();
            } else {
                blacklist.clear();
                words = words.trim();
                blacklist = new ArrayList<>(Arrays.asList(words.split("\\|")));
                prefs.edit().putString("blacks", words).apply();
                DebugLogger.logDebugTagged("blackList", blacklist.toString());
            }
        } else {
            parseError(response);
        }
    }
}
