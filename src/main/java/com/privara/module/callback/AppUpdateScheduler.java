/*
 * Asks the server whether a newer app version exists and hands the parsed answer to a subclass.
 * checkUpdate sends the request, and onResponse extracts the flags and text, unescapes the text
 * and calls onUpdateResult; a response that is not OK goes to parseError instead.
 */
package com.privara.module.callback;

import android.text.TextUtils;

import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkJsonScheduler;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class AppUpdateScheduler extends NetworkJsonScheduler {

    /**
     * Turns the two-character sequences backslash-n and backslash-t into a real newline and tab,
     * so a literal a\nb becomes a, line break, b; null or empty input is returned unchanged.
     */
    private String unescapeText(String text) {
        if (!TextUtils.isEmpty(text)) {
            return text.replaceAll("\\\\n", "\n")
                    .replaceAll("\\\\t", "\t");
        }
        return text;
    }

    public void checkUpdate() {
        sendRequest(HRequest.create("updateversion"));
    }

    @Override
    protected void onResponse(JSONObject response, boolean cached) throws JSONException {
        if (isResultOK(response)) {
            JSONObject result = response.getJSONObject("result");

            // Only when isupdate is 1 are isforce, word and the optional apkurl read; otherwise
            // force stays false and word and apkUrl reach onUpdateResult as null.
            boolean update = result.getInt("isupdate") == 1;
            boolean force = false;
            String word = null;
            String apkUrl = null;

            if (update) {
                force = result.getInt("isforce") == 1;
                word = result.getString("word");
                if (result.has("apkurl")) {
                    apkUrl = result.getString("apkurl");
                }

            }
            onUpdateResult(update, force, unescapeText(word), apkUrl);
        } else {
            parseError(response);
        }
    }

    /**
     * @param  update has updates
     * @param  force whether the update is forced
     * @param  word update description words
     * */
    abstract protected void onUpdateResult(boolean update, boolean force, String word, String apkUrl);
}
