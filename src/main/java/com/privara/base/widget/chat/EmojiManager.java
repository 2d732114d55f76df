/*
 * Process-wide table of emoji codes and their drawables, with a parser that turns bracketed codes
 * in text into image spans. The table is loaded once, when getInstance first builds the singleton
 * from the application context. The grid pages read codes and resource ids from it, and the edit
 * text calls buildEmojiText.
 */
package com.privara.base.widget.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.privara.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情资源管理器<br>
 * 这里的表情资源包括：表情ID，表情示意字符串，表情排序，表情效果显示
 */

public class EmojiManager {
    private static EmojiManager instance;
    private Context appContext = null;
    private Map<String, Integer> emojiResIds = null;
    private List<String> emojiCodes = null;

    public static EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager(context);
        }
        return instance;
    }

    private EmojiManager(Context context) {
        // Keeps the application context rather than the caller's, since the static instance lives
        // on past any single screen.
        this.appContext = context.getApplicationContext();
        loadEmojis();
    }

    private void loadEmojis() {
        emojiResIds = new HashMap<String, Integer>();
        emojiCodes = new ArrayList<String>();
        Resources resources = appContext.getResources();
        String[] emojis = resources.getStringArray(R.array.emoji_code);
        if (emojis != null) {
            for (String string : emojis) {
                // Each array entry holds dash-separated parts: the first is the code, and the
                // second names a drawable emoji_<name>. getIdentifier returns 0 when no such
                // drawable exists, and that 0 is stored.
                String[] emojiInfo = string.split("-");
                emojiCodes.add(emojiInfo[0]);
                int resId = resources.getIdentifier("emoji_" + emojiInfo[1], "drawable",
                        appContext.getPackageName());
                emojiResIds.put(emojiInfo[0], resId);
            }
        }
    }

    /**
     * 解析成表情字符串
     */
    public SpannableString buildEmojiText(String content, int textSize) {
        SpannableString spannable = null;
        if (TextUtils.isEmpty(content)) {
            spannable = new SpannableString("");
        } else {
            try {
                // Newlines are removed before matching so the span offsets refer to the same
                // string the spannable is built from.
                String text = content.replace("\n", "");
                // Matches a bracketed code whose inner text has no brackets, digits or whitespace:
                // "[smile]" matches with group 1 "smile", while "[a1]" and "[a b]" do not.
                String emojiRegex = "\\[([^\\[\\]\\d\\s]+)\\]";
                Pattern emojiPattern = Pattern.compile(emojiRegex);
                Matcher matcher = emojiPattern.matcher(text);
                spannable = new SpannableString(text);
                int offset = 0;
                while (matcher.find()) {
                    String key = matcher.group(0);
                    String emoji = matcher.group(1);
                    if (emoji != null) {
                        Integer emojiResId = getResId(emoji);
                        // Codes missing from the table stay as plain text and do not advance the
                        // offset.
                        if (emojiResId != null) {
                            int length = key.length();
                            // Searching from offset places each span after the previous one, so
                            // two identical codes map to their own occurrences.
                            int start = text.indexOf(key, offset);
                            final Resources resources = appContext.getResources();
                            Drawable drawable = resources.getDrawable(emojiResId);
                            if (drawable != null) {
                                // Images are scaled to 1.3 times the text size, for example 52px
                                // square at a 40px text size.
                                drawable.setBounds(0, 0, (int) (1.3 * textSize),
                                        (int) (1.3 * textSize));
                                ImageSpan span = new ImageSpan(drawable, 0);
                                spannable.setSpan(span, start, start + length,
                                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            offset = start + length;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback keeps the original content, including its newlines.
                spannable = new SpannableString(content);// 解析表情出现异常时转到普通字符串
            }
        }
        return spannable;
    }

    public Integer getResId(String emojiCode) {
        return emojiResIds.get(emojiCode);
    }

    public List<String> getEmojiCodes() {
        return emojiCodes;
    }

    public int getEmojiCount() {
        return emojiCodes == null ? 0 : emojiCodes.size();
    }
}
