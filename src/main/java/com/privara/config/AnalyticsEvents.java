/*
 * Holds the string constants used for analytics: event names in English camelCase, plus label and
 * parameter-key strings. Interface fields are implicitly public static final. AppConstants
 * implements this interface, so each name is also reachable through AppConstants.
 */
package com.privara.config;

public interface AnalyticsEvents {
    String downloadClickCountEvent = "downloadClickCountEvent";

    String advertClickCountEvent = "advertClickCountEvent";

    String moduleClickCountEvent = "moduleClickCountEvent";

    String homeTabClickCountEvent = "homeTabClickCountEvent";

    String everCategoryClickCount = "everCategoryClickCount";

    /**
     * The value starts with an uppercase C, unlike the field name. Anything matching events does
     * so on this exact string.
     */
    String categoryTagClickCountEvent = "CategoryTagClickCountEvent";

    String prevOrNextClickCountEvent = "prevOrNextClickCountEvent";


    String gameDetailTabClickCountEvent = "gameDetailTabClickCountEvent";

    /**
     * Holds the same value as moduleClickCountEvent, so both names record as one event.
     */
    String moduleClickCountEventAlt = moduleClickCountEvent;

    String pushSuccessEvent = "pushSuccessEvent";

	String subjectClickEvent = "subjectClickEvent";

    String homeHotGameEvent = "homeHotGameEvent";

    String giftClickEvent = "giftClickEvent";

    /**
     * The plus signs are literal characters inside the key string, not concatenation.
     */
    String specialTopicIdKey = "特色专题+ID";
    String classicMustPlayLabel  = "经典必玩";
    String topRatedLabel  = "评价最高";
    String weeklyDownloadLabel  = "本周下载";
    String videoIdKey = "视频ID";
    String beautyVideoLabel = "美女视频";
    String beautyVideoIdLabel = "美女视频ID";
    String newGamePreviewIdKey = "新游预告+ID";
    String giftIdKey = "礼包+ID";
    String specialTopicLabel  = "特色专题";
    String newGamePreviewLabel = "新游预告";
    String categoryLabel = "类别";
    String priceFilterLabel = "价格筛选";
    String tagFilterLabel = "标签筛选";
    String filterCategoryLabel = "筛选类别";
    String latestUpdateLabel = "最新更新";
    String pushTypeIdKey = "推送类型+推送ID";
    String recommendGameIdKey = "推荐位游戏+ID";
    String adTypeLinkIdKey = "广告类型+linkid";
    String gidNamePackageKey = "gid+游戏名+包名";
    String participateTypeLabel = "参与类型";

    String typeShareToKey = "类型+分享到";
    String giftLabel = "礼包";
    /**
     * The field name and the stored value differ. The stored string is what gets recorded.
     */
    String downloadFromVideoEvent = "downloadClickFromVideoEvent";
    String gameClickFromVideoEvent = "gameClickFromVideoEvent";

    /*活动页面*/
    String activityClickEvent = "activityClickEvent";
    /**
     * The value has no Event suffix, unlike most event names here.
     */
    String takePartInTaskEvent = "takePartInTask";
    String activityIdKey = "活动+ID";
    String activityToGameDetailEvent = "activityToGameDetailEvent";
    String activityGameIdKey = "活动ID+游戏ID";
    String activityLabel = "活动";

    String searchEvent = "searchEvent";
    String searchTypeLabel = "搜索类型";
    String shareEvent = "shareEvent";
    String goGameDetailEvent = "goGameDetailEvent";


    String infoLabel = "信息";

    String chatLabel = "聊天";

    String toolLabel = "工具";

    String hideLabel = "隐藏";

    /*游戏详情页面*/
    String startDownloadLabel = "开始下载";
    String finishDownloadLabel = "完成下载";
    String startInstallLabel = "开始安装";

    /*游戏详情页面视频建议与咨询埋点*/
    String newsGuideLabel = "新闻攻略";
    String gameIntroLabel = "游戏介绍";
    String highlightVideoLabel = "精彩视频";

    /*统计跳转页面*/
    String jumpPageLabel = "跳转页面";

    /*游戏详情页点击预告片*/
    String trailerClickEvent = "trailerClickEvent";

    String prevButtonLabel = "上一个按钮";
    String nextButtonLabel = "下一个按钮";

    /**
     * Both values drop the Event suffix that the field names carry.
     */
    String pGameFloatPopupEvent = "gameFloatPopup";
    String pGameFloatButtonClickEvent = "gameFloatButtonClick";
}
