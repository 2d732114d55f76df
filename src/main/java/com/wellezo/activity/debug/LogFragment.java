/*
 * Shows one log entry, passed in fragment arguments, as colored, scrollable text in which URLs
 * become tappable links. onCreateView picks a text color from the entry's first letter. When
 * parsing is requested, it sends "N" entries through buildMixedSpannable and all others through
 * makeLinkSpannable. buildMixedSpannable splits an entry into leading text, a "[url:" link and an
 * optional "[label]:" payload, and pretty-prints a JSON payload through appendJson. appendJson
 * recurses through appendJsonObject and appendJsonArray, and every leaf value passes through
 * appendText so URLs inside values also become links. All these helpers write, in call order, into
 * one shared SpannableStringBuilder.
 */
package com.wellezo.activity.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellezo.base.activity.BaseFragment;
import com.privara.libs.utils.StringUtils;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogFragment extends BaseFragment {

    /**
     * Text colors for logs starting with N, E, W and D, in that order; onCreateView indexes 0 to 3
     * to match, and any other first letter keeps the TextView's default color.
     */
    private final int[] logColors = {0xFF11EE00/*N*/, 0xffff2200/*E*/, 0xFFAA5500/*W*/, 0xFF0055FF /*D*/};

    /**
     * Clickable span that covers a leaf value accepted by StringUtils.isHtml and keeps that
     * value's full text.
     */
    class HtmlSpan extends ClickableSpan {

        final String html;

        public HtmlSpan(String html) {
            this.html = html;
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Appends one value to builder and links only its first URL-like run. If no URL is found and
     * StringUtils.isHtml accepts the text, the whole text is wrapped in an HtmlSpan; otherwise it
     * is appended plain. Null or empty text appends nothing.
     */
    private void appendText(CharSequence text, SpannableStringBuilder builder) {
        if (TextUtils.isEmpty(text)) {
            builder.append("");
            return;
        }
        Pattern urlPattern = Pattern.compile("([\\s\\S]*?)(http[^\\]^,'\"]+)");
        Matcher matcher = urlPattern.matcher(text);
        if (matcher.find()) {
            int count = 0;
            String pre = matcher.group(1);
            String url = matcher.group(2);
            if (!TextUtils.isEmpty(pre)) {
                builder.append(pre);
                count += pre.length();
            }
            // Taken after pre is appended, so the span covers exactly the URL even when builder
            // already holds earlier output.
            int start = builder.length();
            int length = url.length();
            builder.append(url);
            URLSpan urlSpan = new URLSpan(url);
            builder.setSpan(urlSpan, start, start + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // count is pre's length, so count + length is the offset in text just past the URL; in
            // the example above that is 4 + 12 = 16.
            if (count + length < text.length()) {
                builder.append(text.subSequence(count + length, text.length()));
            }
        } else if (StringUtils.isHtml((String) text)) {
            int start = builder.length();
            int length = text.length();
            builder.append(text);
            HtmlSpan span = new HtmlSpan((String) text);
            builder.setSpan(span, start, length + start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            builder.append(text);
        }
    }

    /**
     * The whole text is parsed before any output, so on a JSONException nothing of this payload
     * reaches builder. Printing starts with an empty indent.
     */
    private void appendJson(String jsonText, SpannableStringBuilder builder, boolean isJsonArray) throws JSONException {

        if (isJsonArray) {
            JSONTokener tokener = new JSONTokener(jsonText);
            appendJsonArray("", new JSONArray(tokener), builder);
            return;
        }
        JSONTokener tokener = new JSONTokener(jsonText);
        appendJsonObject("", new JSONObject(tokener), builder);
    }

    /**
     * Writes "[" at prefix, then each element one tab deeper followed by ",\n", then "]" back at
     * prefix. Non-container elements are quoted and passed through appendText, so numbers and
     * booleans also appear in quotes. A nested container ends with its own "\n" before the ",\n",
     * which leaves a line holding only a comma. Example: an empty array at prefix "" gives
     * "[\n]\n".
     */
    private void appendJsonArray(String prefix, JSONArray jsonObject, SpannableStringBuilder builder
    ) throws JSONException {
        builder.append(prefix).append("[");
        prefix = prefix + '\t';
        if (jsonObject != null) {
            builder.append("\n");
            if (jsonObject.length() > 0) {
                for (int i = 0; i < jsonObject.length(); i++) {
                    Object o = jsonObject.get(i);
                    if (o != null) {
                        if (o instanceof JSONObject) {
                            appendJsonObject(prefix, (JSONObject) o, builder);
                        } else if (o instanceof JSONArray) {
                            appendJsonArray(prefix, (JSONArray) o, builder);
                        } else if (o instanceof CharSequence) {
                            builder.append(prefix).append("\"");
                            appendText((CharSequence) o, builder);
                            builder.append("\"");
                        } else {
                            builder.append(prefix).append("\"");
                            appendText(o.toString(), builder);
                            builder.append("\"");
                        }
                    } else {
                        builder.append(prefix).append("null");
                    }
                    builder.append(",\n");
                }
            }
            // Removes the tab added above so the closing bracket lines up with the opening one.
            prefix = TextUtils.isEmpty(prefix) ? prefix : prefix.substring(0, prefix.length() - 1);
            builder.append(prefix).append("]\n");

        } else {
            builder.append(" ]\n");
        }
    }

    /**
     * Writes "{", then one "key:value" entry per key one tab deeper, then "}" at the caller's
     * indent. Keys are written unquoted, in the order keys() returns. Scalar values are quoted and
     * end with ",\n", and a nested container follows the colon after its own indent. Example:
     * {"a":{}} at prefix "" gives "{\n\ta:\t{\n\t}\n}\n".
     */
    private void appendJsonObject(String prefix, JSONObject jsonObject, SpannableStringBuilder builder
    ) throws JSONException {
        builder.append(prefix).append("{\n");
        prefix = prefix + '\t';
        if (jsonObject != null && jsonObject.length() > 0) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.append(prefix).append(key).append(":");
                Object o = jsonObject.get(key);
                if (o != null) {
                    if (o instanceof JSONObject) {
                        appendJsonObject(prefix, (JSONObject) o, builder);
                    } else if (o instanceof JSONArray) {
                        appendJsonArray(prefix, (JSONArray) o, builder);
                    } else if (o instanceof CharSequence) {
                        builder.append("\"");
                        appendText((CharSequence) o, builder);
                        builder.append("\",\n");
                    } else {
                        builder.append("\"");
                        appendText(o.toString(), builder);
                        builder.append("\",\n");
                    }
                } else {
                    builder.append("null,\n");
                }

            }
        }
        // Same step back to the caller's indent before the closing brace.
        prefix = TextUtils.isEmpty(prefix) ? prefix : prefix.substring(0, prefix.length() - 1);
        builder.append(prefix).append("}\n");

    }

    private Spannable makeLinkSpannable(String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        Pattern urlPattern = Pattern.compile("([\\s\\S]*)(http:[\\S]*)[\\s\\S]*");
        Matcher matcher = urlPattern.matcher(content);
        if (matcher.find()) {
            String before = matcher.group(1);
            String url = matcher.group(2);
            if (before == null) {
                before = "";
            }
            URLSpan urlSpan = new URLSpan(url);
            sb.setSpan(urlSpan, before.length(), before.length() + url.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * Handles entries laid out as text ending in "[url:", a URL up to "]", and optionally a
     * newline, "[label]:" and a payload on that same line. The URL is percent-decoded and linked,
     * and the label part is copied as is. A payload wrapped in {} or [] is pretty-printed; content
     * that does not match is returned unstyled.
     */
    private Spannable buildMixedSpannable(String content) {
        SpannableStringBuilder sb;
        Pattern urlPattern = Pattern.compile("([\\s\\S]+\\[url:)(http[^\\]]+)((\\]\\n\\[.*\\]:)(.*))*");
        Matcher matcher = urlPattern.matcher(content);
        if (matcher.find()) {
            sb = new SpannableStringBuilder();
            // This pattern has five groups, so every check below passes; groups that did not take
            // part return null, which the isEmpty tests skip.
            int count = matcher.groupCount();
            String pre = null, url = null, text = null, json = null;
            if (count >= 1) {
                pre = matcher.group(1);
            }
            if (count >= 2) {
                url = matcher.group(2);
            }
            if (count >= 4) {
                text = matcher.group(4);
            }
            if (count >= 5) {
                json = matcher.group(5);
            }
            if (!TextUtils.isEmpty(pre)) {
                sb.append(pre);
            }
            if (!TextUtils.isEmpty(url)) {
                try {
                    // Percent-escapes and '+' are decoded, so both the shown text and the link
                    // target use the decoded form; if decoding throws, the raw URL is kept.
                    url = URLDecoder.decode(url, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int start = sb.length();
                int length = url.length();
                sb.append(url);
                URLSpan urlSpan = new URLSpan(url);
                sb.setSpan(urlSpan, start, start + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
            }
            if (!TextUtils.isEmpty(json)) {
                sb.append("\n");
                json = json.trim();
                // The payload is only treated as JSON when its trimmed text starts and ends with
                // matching brackets; anything else is appended verbatim.
                if (json.startsWith("{") && json.endsWith("}")) {
                    try {
                        appendJson(json, sb, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (json.startsWith("[") && json.endsWith("]")) {
                    try {
                        appendJson(json, sb, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    sb.append(json);
                }
            }
            // The lines after the payload's first line are kept as plain text.
            if (matcher.end() < content.length()) {
                sb.append(content.substring(matcher.end()));
            }
        } else {
            sb = new SpannableStringBuilder(content);
        }
        return sb;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to an empty log and no parsing, which gives an empty view in
        // the default color.
        String log = getArgs().getString("log", "");
        boolean shouldParse = getArgs().getBoolean("shouldParse", false);

        TextView textView = new TextView(container.getContext());
        textView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(12);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setClickable(false);
        textView.setGravity(Gravity.START);
        textView.setPadding(0, 30, 0, 30);
        textView.setSingleLine(false);
        textView.setClickable(false);
        // Lets URLSpans in the text respond to taps; without it the links would render but not
        // open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (log.startsWith("N")) {
            textView.setTextColor(logColors[0]);
        } else if (log.startsWith("E")) {
            textView.setTextColor(logColors[1]);
        } else if (log.startsWith("W")) {
            textView.setTextColor(logColors[2]);
        } else if (log.startsWith("D")) {
            textView.setTextColor(logColors[3]);
        }
        // Link spans only appear when parsing is requested; otherwise the log is set as plain
        // text.
        if (shouldParse) {
            if (log.startsWith("N")) {
                textView.setText(buildMixedSpannable(log));
            } else {
                textView.setText(makeLinkSpannable(log));
            }
        } else {
            textView.setText(log);
        }
        ScrollView scrollView = new ScrollView(container.getContext());
        scrollView.setBackgroundColor(0xFF242424);
        scrollView.addView(textView);
        return scrollView;
    }
}
