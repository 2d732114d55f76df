/*
 * Card row for command messages, filled from the payload fields gname, title, iconUrl, linkid,
 * atid and gid. bindContent selects the subtypes this card handles and passes the payload to
 * fillFromJson, which stores the fields and updates the views. A tap on the content area sends the
 * bound message to the adapter's onSelectImage. Unlike the other holders, it uses the holder's
 * message field instead of looking the message up by position.
 */
package com.privara.module.chat.data;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.module.chat.logic.CodewordLotteryRequest;

import org.json.JSONObject;

/**
 * Renders a command payload of subtype 65544, or a pushed reward link (65546 to 65548, which the
 * adapter hands here), as a card with icon, game name, title and a status image.
 */
public class SubmitImgsHolder extends ChatMessageViewHolder {
    private ImageView iconView = null;
    private ImageView statusView = null;
    private TextView gnameView = null;
    private TextView titleView = null;

    /**
     * The fields are assigned one at a time, so a payload missing a later key leaves the earlier
     * fields updated and the rest still holding the previous bind's values; the ids start at -1.
     */
    private String gname = null;
    private String title = null;
    private String iconUrl = null;
    private String linkId = null;
    private int atId = -1;
    private int gid = -1;

    CodewordLotteryRequest messageAction = null;

    private void fillFromJson(JSONObject json) {
        try {
            gname = json.getString("gname");
            title = json.getString("title");
            iconUrl = json.getString("iconUrl");
            linkId = json.getString("linkid");
            atId = json.getInt("atid");
            gid = json.getInt("gid");

            // The icon is loaded through the adapter's loadBubble rather than by an image loader
            // of this holder.
            adapter.loadBubble(iconUrl, iconView);
            gnameView.setText(gname);
            titleView.setText(title);

            // A message that is still sending shows ic_part_acts; any other status shows
            // ic_parted_acts.
            if (ChatMessage.STATUS_SENDING == message.getStatusCode()) {
                statusView.setImageResource(R.drawable.ic_part_acts);
            }else{
                statusView.setImageResource(R.drawable.ic_parted_acts);
            }
        } catch (Exception e) {
            // Any exception, such as a missing key, is logged and stops the view updates that
            // follow it.
            DebugLogger.logErrorWithThrowable(e, e.getMessage());
        }
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = View.inflate(getContext(), R.layout.pt_chatmsg_submitimgs, null);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        statusView = (ImageView) view.findViewById(R.id.iv_status);
        gnameView = (TextView) view.findViewById(R.id.tv_gname);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        View bodyView = view.findViewById(R.id.rl_msg_content);
        bodyView.setOnClickListener(this);
        return view;
    }

    @Override
    public void bindContent() {
        CommandBody body = (CommandBody) message.getBody();
        // Other subtypes leave the views unchanged, so a reused row keeps its previous content.
        switch (body.getSubType()) {
            case 65544:
            case 65546:
            case 65547:
            case 65548: {
                JSONObject json = body.getPayload();
                fillFromJson(json);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_msg_content: {
                adapter.onSelectImage(this.message);
                break;
            }
        }
    }
}
