/*
 * Plain holder for one chat message: an id, sender and recipient addresses, a timestamp, direction
 * and group flags, a status code and a typed body. Conversation fills it in when sending or
 * receiving. MessageDatabase writes these fields to a row and rebuilds them on reading, parsing
 * the body from JSON by its type.
 */
package com.privara.chat.message;

import com.privara.chat.message.body.MessageBody2;

public class ChatMessage {

    /**
     * Body type codes; 0x03 is skipped, and getBodyType returns 0 when there is no body.
     */
    public static final int TYPE_TEXT = 0x01;
    public static final int TYPE_FILE = 0x02;
    public static final int TYPE_IMAGE = 0x04;
    public static final int TYPE_AUDIO = 0x05;
    public static final int TYPE_VIDEO = 0x06;
    public static final int TYPE_COMMAND = 0x07;

    //消息状态
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SENT = 1;
    public static final int STATUS_SENDING = 2;
    /**
     * Conversation.sendMessage checks LOCAL and DRAFT to skip transmission, and gives LOCAL
     * messages the sender "localhost".
     */
    public static final int STATUS_LOCAL = 0x1111;
    public static final int STATUS_DRAFT = 0x3333;



    private static final int NO_STATUS = 0x00000000;
    /**
     * The initial status of a new message matches none of the public codes, so sendMessage treats
     * it as an ordinary message to transmit.
     */
    private static final int DEFAULT_STATUS = 0x00002222;

    private String messageId = null;

    private boolean isGroup = false;  //是否群消息
    private boolean isSent = false;      //是否发送了
    private int status = DEFAULT_STATUS; //状态
    //消息可以发送给个人和群组
    private String fromAddr = null;
    private String toAddr = null;
    /**
     * Stays 0 until set; Conversation stamps it with the current time in milliseconds when
     * sending.
     */
    private long time = 0l;

    //消息体，继承于MessageBody2
    private MessageBody2 body = null;

    public ChatMessage() {}

    public int getBodyType() {
        return null != this.body ? body.getType() : 0;
    }

    public void setBody(MessageBody2 body) {
        this.body = body;
    }

    public void setFromAddr(String fromAddr) {
        this.fromAddr = fromAddr;
    }

    public void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    public String getFromAddr() {
        return fromAddr;
    }

    public String getToAddr() {
        return toAddr;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return this.time;
    }

    public int getStatusCode() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }



    public boolean isSent() {
        return isSent;
    }

    public boolean isGroup() {
        return isGroup;
    }
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    //是否发信消息
    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    /**
     * MessageBody 子实现类不同类型的 MessageBody
     * 通过MessageBody 构造json
     */
    public MessageBody2 getBody() {
        return body;
    }

    //打印消息结构
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" --");
        // The [FROM] line shows the group address for group messages and the sender for chats, so
        // a sent group message prints " --G|S--" followed by the group id.
        builder.append(isGroup ? "G" : "C").append("|"); //有群标识是群消息
        builder.append(isSent ? "S" : "R").append("--\n"); //收与发

        String user = isGroup ? getToAddr() : getFromAddr(); //显示谁的消息
        builder.append("[FROM]:").append(user).append("\n");
        builder.append("[body]:").append(getBody());

        return builder.toString();
    }
}
