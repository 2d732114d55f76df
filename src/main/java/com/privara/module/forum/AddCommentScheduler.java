/*
 * Posts a comment on a forum topic or reply. The constructor sets the author, the target user, the
 * topic id, an optional parent id and a tag, and the setters can change most of these before
 * sendComment runs. sendComment stores the content and sends a form post to the forum host. The
 * response goes to parse, which returns the string under "result" through the overridable
 * parseResult. isResultJson returns false, which tells the base class what form the result takes.
 */
package com.privara.module.forum;

import com.privara.config.AppConstants;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkSingleScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加评论
 */
public abstract class AddCommentScheduler extends NetworkSingleScheduler {
    private int uid;
    private int toUid;
    private String replyId;
    private String content;
    /**
     * tag can be read and set, but sendComment does not send it; fromTag is always sent as 2.
     */
    private int tag;
    /**
     * parentId is final, so unlike the other fields it cannot change after construction; null
     * means no parentId parameter is sent.
     */
    private final String parentId;

    public AddCommentScheduler(int uid, int toUid, String topicId, String parentId, int tag) {
        this.uid = uid;
        this.toUid = toUid;
        // The topicId argument is kept as replyId and sent under that name.
        this.replyId = topicId;
        this.tag = tag;
        this.parentId = parentId;
    }

    public int getUid() {
        return uid;
    }

    protected String parseResult(JSONObject response) throws JSONException {
        return response.getString("result");
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getToUid() {
        return toUid;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void sendComment(String content) {
        // Content is stored before the request is built, so getContent returns the text that was
        // last sent.
        this.content = content;
        HRequest request = HRequest.create("module_forum/add_comment")
                .setHost(AppConstants.getForumHost())
                .addParam("replyId", replyId)
                .addParam("uid", uid)
                .addParam("fromTag", 2)
                .addParam("content", content)
                .post(false);
        // parentId and toUid are added to the same request object after the builder chain, and
        // only when present: a null parentId or a toUid of 0 or less leaves that parameter out.
        if (parentId != null) {
            request.addParam("parentId", parentId);
        }
        if (toUid > 0) {
            request.addParam("toUid", toUid);
        }
        sendRequest(request);
    }

    @Override
    protected boolean isResultJson() {
        return false;
    }

    @Override
    protected Object parse(JSONObject response) throws JSONException {
        return parseResult(response);
    }
}
