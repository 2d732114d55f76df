/*
 * Describes one feed item (type, article id, title, date string and series, video and sticky
 * flags) and decides whether its date is within the last day. isRecent parses the date with a
 * fixed pattern through parseDateToMillis, which falls back to 0 for an empty or unparseable date,
 * so such items never count as recent.
 */
package com.privara.game.state;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Feed {
    private String typeName, title, date;
    private int typeId, articleId;
    private boolean series, video, sticky;

    public static final int LEVEL_NONE = -1, LEVEL_0 = 0, LEVEL_1 = 1, LEVEL_2 = 2, LEVEL_3 = 3, LEVEL_4 = 4, LEVEL_5 = 5;

    public static final String LABEL_NEWS = "新闻", LABEL_TOOL = "工具", LABEL_REVIEW = "评测", LABEL_GUIDE = "攻略", LABEL_VIDEO = "视频";

    /**
     * Sets only the article id. Type name, title and date stay null, so isRecent is false until a date
     * is set.
     */
    public Feed(int articleId) {
        this.articleId = articleId;
    }

    public Feed(int typeId, String typeName, int articleId, String title, String date, boolean series, boolean video, boolean sticky) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.articleId = articleId;
        this.title = title;
        this.date = date;
        this.series = series;
        this.video = video;
        this.sticky = sticky;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setSeries(boolean series) {
        this.series = series;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public boolean isSeries() {
        return series;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isSticky() {
        return sticky;
    }

    // true while the date lies less than a day in the past
    public boolean isRecent() {
        long timestamp = parseDateToMillis(date, "yyyy-MM-dd HH:mm:ss");
        // Example: a date parsed 3 hours before now gives now < t + 86400000, true; the fallback 0
        // gives now < 86400000, false. A date in the future also counts as recent.
        return System.currentTimeMillis() < timestamp + 86400000L;
    }

    @SuppressLint("SimpleDateFormat")
    private static long parseDateToMillis(String date, String format) {
        long timestamp = 0;
        if (!TextUtils.isEmpty(date)) {
            // A new formatter on each call, so no SimpleDateFormat instance is shared across
            // threads.
            SimpleDateFormat f = new SimpleDateFormat(format);
            try {
                Date dateObject = f.parse(date);
                timestamp = dateObject.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timestamp;
    }
}
