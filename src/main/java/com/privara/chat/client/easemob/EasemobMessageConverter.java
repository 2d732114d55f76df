/*
 * Converts Easemob EMMessage objects to the app's ChatMessage model and back. Inbound, text
 * wrapped in the command markers becomes a CommandBody, image and voice bodies copy their local
 * and remote locations, and all other types get a null body. Outbound, the body type picks the
 * Easemob type, and command bodies go out as plain text wrapped again in the same markers.
 * toMessage and fromMessage are the generic MessageConverter entry points and pass straight to
 * these two methods.
 */
package com.privara.chat.client.easemob;

import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.MessageConverter;
import com.privara.chat.message.body.AudioBody;
import com.privara.chat.message.body.CommandBody;
import com.privara.chat.message.body.ImageBody;
import com.privara.chat.message.body.MessageBody2;
import com.privara.chat.message.body.TextBody;

import java.io.File;

public class EasemobMessageConverter extends MessageConverter {
	/**
	 * Maps a MessageBody2 type code to an Easemob type; a code with no case returns null.
	 */
	static private EMMessage.Type toEMType(int bodyType) {
		EMMessage.Type type = null;
		
		switch (bodyType) {
		case MessageBody2.AUDIO: type = EMMessage.Type.VOICE; break;
		case MessageBody2.IMAGE: type = EMMessage.Type.IMAGE; break;
		case MessageBody2.MEDIA: type = EMMessage.Type.FILE; break;
		case MessageBody2.TEXT: type = EMMessage.Type.TXT; break;
		case MessageBody2.COMMAND: type = EMMessage.Type.CMD; break;
		case 6: type = EMMessage.Type.VIDEO; break;
		}
		
		return type;
	}

	public ChatMessage fromEMMessage(EMMessage emMessage) {
		ChatMessage message = new ChatMessage();
		message.setFromAddr(emMessage.getFrom());
		message.setToAddr(emMessage.getTo());
		message.setTime(emMessage.getMsgTime());
		message.setMessageId(emMessage.getMsgId());
		// Only group chats set the group flag; direction is tracked separately through the sent
		// flag.
		message.setGroup(EMMessage.ChatType.GroupChat == emMessage.getChatType());
		message.setSent(EMMessage.Direct.SEND == emMessage.direct);
		
		MessageBody2 body = null;
		
		switch (emMessage.getType()) {
			case TXT:
			{
				String content = ((TextMessageBody)emMessage.getBody()).getMessage();
				String line_prefix = "@**##{";
				String line_postfix = "}##**@";
				// Example: "@**##{"a":1}##**@" has length 17, so the substring runs from 5 to
				// 17-6+1=12 and gives {"a":1}. Empty or unmarked content stays a plain TextBody.
				if (!TextUtils.isEmpty(content) && content.startsWith(line_prefix) && content.endsWith(line_postfix)) {
					// keeps the enclosing braces so the command stays a JSON object
					String command = content.substring(
							line_prefix.length() - 1, 
							content.length() - line_postfix.length() + 1);
					body = new CommandBody();
					((CommandBody) body).setText(command);
				} else {
					body = new TextBody();
					((TextBody) body).setText(content);
				}
			break;
			}
			case IMAGE: {
				body = new ImageBody();
				ImageBody image = (ImageBody) body;
				ImageMessageBody emImage = (ImageMessageBody) emMessage.getBody();
				image.setHeight(emImage.getHeight());
				image.setWidth(emImage.getWidth());
				image.setPath(emImage.getLocalUrl());
				image.setUrl(emImage.getRemoteUrl());
				image.setThumbnailUrl(emImage.getThumbnailUrl());
				// The Easemob body gives no local thumbnail here, so the path is set to empty
				// instead of left null.
				image.setThumbnailPath("");
				break;
			}
			case VOICE: {
				body = new AudioBody();
				AudioBody audio = (AudioBody) body;
				VoiceMessageBody emAudio = (VoiceMessageBody) emMessage.getBody();
				audio.setLength(emAudio.getLength());
				audio.setPath(emAudio.getLocalUrl());
				audio.setUrl(emAudio.getRemoteUrl());
				break;
			}
			// Video, file and any other type produce a ChatMessage with a null body, not a
			// failure.
			case VIDEO:
			case FILE:
			default:
				body = null;
		}
		
		message.setBody(body);
		return message;
	}
	
	@Override
	public ChatMessage toMessage(Object originalMessage) {
		return fromEMMessage((EMMessage) originalMessage);
	}
	
	@Override
	public Object fromMessage(ChatMessage messgae) {
		return toEMMessage(messgae);
	}
	
	public EMMessage toEMMessage(ChatMessage chatMessage) {
		
		EMMessage.Type type = toEMType(chatMessage.getBodyType());
		EMMessage message;
		// Commands have no Easemob type of their own here; they are created as TXT and carry the
		// marker-wrapped JSON.
		if (chatMessage.isSent())
			message = EMMessage.createSendMessage(EMMessage.Type.CMD == type ? EMMessage.Type.TXT : type);
		else {
			message = EMMessage.createReceiveMessage(EMMessage.Type.CMD == type ? EMMessage.Type.TXT : type);
			// Only received messages copy time and id from the ChatMessage; sent ones keep what
			// createSendMessage set.
			message.setMsgTime(chatMessage.getTime());
			message.setMsgId(chatMessage.getMessageId());
		}
		message.setFrom(chatMessage.getFromAddr());
		message.setTo(chatMessage.getToAddr());
		message
				.setReceipt(chatMessage.getToAddr());

		MessageBody body = null;
		
		switch (type) {
		case TXT: {
			TextBody textBody = (TextBody) chatMessage.getBody();
			body = new TextMessageBody(textBody.getText());
			break;
		}
		case IMAGE: {
			ImageBody imageBody = (ImageBody) chatMessage.getBody();
			File file = new File(imageBody.getPath());
			body = new ImageMessageBody(file);
			break;
		}
		case VOICE: {
			AudioBody audioBody = (AudioBody) chatMessage.getBody();
			File file = new File(audioBody.getPath());
			body = new VoiceMessageBody(file, audioBody.getLength());

			break;
		}
		case CMD: {
			CommandBody commandBody = (CommandBody) chatMessage.getBody();
			// Example: the command text {"a":1} is sent as "@**##{"a":1}##**@", which matches the
			// prefix and suffix test in fromEMMessage, so it converts back to the same command.
			body = new TextMessageBody("@**##" + commandBody.getText() + "##**@");
			break;
		}
		default:
		}
		message.addBody(body);

		return message;
	}
}
