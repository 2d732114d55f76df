/*
 * Stand-in for the Easemob IM SDK 2.x class com.easemob.chat.EMChatOptions (not served by any
 * registry): the switches EasemobImProvider sets. This stand-in shows no notifications and asks for
 * no receipts, so only acceptInvitationAlways changes what it does (EMChatManager's poll).
 */
package com.easemob.chat;

public class EMChatOptions {

    boolean requireAck;
    boolean noticeBySound;
    boolean noticedByVibrate;
    boolean notificationEnable;
    boolean requireDeliveryAck;
    boolean acceptInvitationAlways;
    boolean showNotificationInBackground;

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setNoticeBySound(boolean noticeBySound) {
        this.noticeBySound = noticeBySound;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }

    public void setNotificationEnable(boolean notificationEnable) {
        this.notificationEnable = notificationEnable;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    /** When true, a friend request is accepted at once instead of being reported as invited. */
    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }

    public void setShowNotificationInBackgroud(boolean show) {
        this.showNotificationInBackground = show;
    }
}
