/*
 * Names forum endpoints as relative paths, most under module_forum/ and one under
 * module_relevance/. It also holds request or response key names and small string type codes.
 */
package com.privara.config;

/**
 * ForumAPI
 */
public interface ForumApi {

    /**
     * A key name, not an endpoint path.
     */
    String topicKey = "topic";

    /**
     * 获取论坛列表接口
     */
    String boardListApi = "module_forum/board_list";

    /**
     * 发帖
     */
    String postTopicApi = "module_forum/post_topic_for_app";

    /**
     * 搜帖
     */
    String searchForumApi = "module_forum/search_forum";

    /**
     * 论坛细分
     */
    String topicListApi = "module_forum/topic_list";

    /**
     * Both paths follow the same relative module_forum/ form as the documented ones around them.
     */
    String addCommentApi = "module_forum/add_comment";
    String getCommentsApi = "module_forum/get_comments";

    /**
     * Type codes are Strings, so compare them with equals rather than as numbers.
     */
    String typeOne = "1";
    String typeZero = "0";
    String typeTwo = "2";
    /**
     * The aliases are constant expressions equal to typeTwo and typeOne, so each pair is the same
     * interned String instance.
     */
    String typeTwoAlt = typeTwo;
    String typeOneAlt = typeOne;

    /**
     * 帖子回复
     */
    String addReplyApi = "module_forum/add_reply_for_app";

    /**
     * 热门论坛
     */
    String hotForumListApi = "module_forum/hot_forum_list";

    /**
     * 论坛关联游戏列表
     */
    String forumGameListApi = "module_relevance/get_forum_game_list";

    /**
     * 是否有热门论坛
     */
    String checkHotForumApi = "module_forum/check_hot_forum";

    /** 游戏会员数 */
    String gameMemberCountKey = "game_member_count";

    /**
     * 赞、取消赞
     */
    String doLikeKey = "do_like";

    /** 是否赞 */
    String isLikeKey = "is_like";

    /** 每条评论点赞列表 */
    String likeListKey = "like_list";

    /** 添加关注 */
    String addWatchApi = "module_forum/add_watch";

    /** 获取某条回复的评论 */
    String replyCommentApi = "module_forum/get_reply_comment";

    /** 帖子内容 */
    String topicDetailApi = "module_forum/topic_detail";
    /** 删除自己的回复 */
    String delReplyApi = "module_forum/del_reply";
    /** 删除自己的帖子  */
    String deletePersonalTopicApi = "module_forum/delete_personal_topic";
    /** 我参与贴子的列表 */
    String myReplyApi = "module_forum/get_my_reply";
    /** 回复我的 */
    String replyAtMeApi = "module_forum/reply_at_me";
    /** 论坛详情 */
    String forumDetailApi = "module_forum/forum_detail";
}
