/*
 * Builds a ChatMessage from a JSON record whose "bodies" field holds a bracketed list of body
 * objects. Only the "audio", "img" and "txt" body types are read. Any other type, a missing
 * required field or a JSON error makes parseMessage return null. Text wrapped in the command
 * markers becomes a CommandBody. Audio with no local path gets one built from its URL under the
 * renderer's voice directory.
 */
package com.privara.chat.message;

import android.text.TextUtils;

import com.privara.chat.ChatManager;
import com.privara.chat.message.body.AudioBody;
import com.privara.chat.message.body.CommandBody;
import com.privara.chat.message.body.ImageBody;
import com.privara.chat.message.body.MessageBody2;
import com.privara.chat.message.body.TextBody;

import org.json.JSONException;
import org.json.JSONObject;

class ChatMessageParser {
    public static ChatMessage parseMessage(JSONObject jo) {
        try {
            String bodiesJson = jo.getString("bodies");
            // The field is assumed to be a bracketed list, and the first and last characters are
            // dropped by position, e.g. [{"type":"txt"}] becomes {"type":"txt"}.
            bodiesJson = bodiesJson.substring(1, bodiesJson.length() - 1);
            JSONObject jo2 = new JSONObject(bodiesJson);
            MessageBody2 body = parseBody(jo2);
            // A body type that parseBody does not handle gives null here, and the whole message is
            // dropped.
            if (body != null) {
                ChatMessage message = new ChatMessage();
                String to = jo.getString("to");
                String from = jo.getString("from");
                // to, from, timestamp, chat_type and msg_id are all required; a missing one
                // throws, is caught below, and the result is null.
                long time = jo.getLong("timestamp");
                String chatType = jo.getString("chat_type");
                message.setBody(body);
                message.setToAddr(to);
                message.setFromAddr(from);
                message.setTime(time);
                String messageId = jo.getString("msg_id");
                message.setMessageId(messageId);
                // Any chat_type other than exactly "chat" marks the message as a group message.
                message.setGroup(!chatType.equals("chat"));
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String resolveAudioPath(String audioUrl) {

        String savePath = ChatManager.getInstance().getMessageRenderer().getVoiceDir();

        if (audioUrl.contains("/")) {
            return savePath + "/" + audioUrl.substring(audioUrl.lastIndexOf("/") + 1);
        } else {
            return savePath + "/" + audioUrl;
        }
    }

    private static MessageBody2 parseBody(JSONObject jo) {
        MessageBody2 body = null;
        try {
            String bodyType = jo.getString("type");
            switch (bodyType) {
            case "audio": {
                body = new AudioBody();
                AudioBody audio = (AudioBody) body;
                audio.setLength(jo.getInt("length"));
                // localurl wins when present; only without it is the path built from url.
                if (jo.has("localurl")) {
                    audio.setPath(jo.getString("localurl"));
                } else if (jo.has("url")) {
                    String url = jo.getString("url");
                    String path = resolveAudioPath(url);
                    audio.setUrl(url);
                    audio.setPath(path);
                }

                // url is stored whenever present, including when the localurl branch above did not
                // set it.
                if (jo.has("url")) {
                    audio.setUrl(jo.getString("url"));
                }
                break;
            }
            case "img": {
                body = new ImageBody();
                ImageBody image = (ImageBody) body;
                if (jo.has("localurl"))
                    image.setPath(jo.getString("localurl"));
                if (jo.has("url")) {
                    image.setUrl(jo.getString("url"));
                    // thumb is required whenever url is present; if it is missing, the exception
                    // below makes the body null.
                    image.setThumbnailUrl(jo.getString("thumb"));
                }
                // size, with both width and height, is required for every image body.
                JSONObject size = jo.getJSONObject("size");
                image.setWidth(size.getInt("width"));
                image.setHeight(size.getInt("height"));
                break;
            }
            case "txt": {
                String content = jo.getString("msg");
                String line_prefix = "@**##{";
                String line_postfix = "}##**@";
                if (!TextUtils.isEmpty(content) && content.startsWith(line_prefix) && content.endsWith(line_postfix)) {
                    // keeps the enclosing braces so the command stays a JSON object
                    String command = content.substring(line_prefix.length() - 1, content.length() - line_postfix.length() + 1);
                    body = new CommandBody();
                    ((CommandBody) body).setText(command);
                } else {
                    body = new TextBody();
                    ((TextBody) body).setText(jo.getString("msg"));
                }
                break;
            }
            default:
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            body = null;
        }
        return body;
    }
}
