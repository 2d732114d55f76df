/*
 * Chat row that shows one line of notice text for command messages. bindContent sets the text only
 * for subtype 65542, using payload "msg" and falling back to a fixed label when that is missing or
 * empty. Other subtypes leave the text view as it was. Clicks on the item area are registered and
 * handled in onClick.
 */
package com.privara.module.chat.data;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;

import org.json.JSONObject;

public class NoticeHolder extends ChatMessageViewHolder {
    private TextView noticeView = null;

    private String getMessageText(JSONObject payload) {
        String text = null;
        try {
            // Any exception, a missing key included, is logged and yields null, which bindContent
            // replaces with the fallback label.
            text = payload.getString("msg");
        } catch (Exception e) {
            DebugLogger.logErrorWithThrowable(e, e.getMessage());
        }
        return text;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = View.inflate(getContext(), R.layout.pt_chatmsg_notice, null);
        noticeView = (TextView) view.findViewById(R.id.tv_notice);

        view.findViewById(R.id.rl_message_item_left).setOnClickListener(this);
        return view;
    }

    @Override
    public void bindContent() {
        CommandBody body = (CommandBody) getMessage(position).getBody();
	    // Subtypes other than 65542 leave noticeView showing whatever a reused row held before.
	    switch (body.getSubType()){
		    case 65542: {
			    String notice = getMessageText(body.getPayload());
			    noticeView.setText(TextUtils.isEmpty(notice) ? "游戏代充" : notice);
			    break;
		    }
	    }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_message_item_left:{
                ChatMessage msg = getMessage(position);

                ((CommandBody)msg.getBody()).getSubType();
                break;
            }
        }
    }
}
