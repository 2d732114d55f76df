/*
 * Chat row for a command message whose payload carries a title, a text, an image URL and a status
 * flag. createView inflates the layout and prepares the image loader. bindContent then reads the
 * payload of the message at the holder's position and fills the views. A tap on the content area
 * goes to the adapter's onJoinInfoClick together with this holder.
 */
package com.privara.module.chat.data;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MiChargeHolder extends ChatMessageViewHolder {
    private TextView    titleView   = null;
    private ImageView   iconView    = null;
    private TextView    contentView = null;
    private ImageView   statusView  = null;

    private DisplayImageOptions imageOptions = null;
    private ImageLoader         imageLoader  = null;

    @Override
    public View createView(LayoutInflater inflater) {
        // The layout is inflated from getContext with no parent; the passed inflater is not used.
        View view = View.inflate(getContext(), R.layout.pt_chatmsg_mi_charge, null);
        titleView   = (TextView)view.findViewById(R.id.tv_title);
        iconView    = (ImageView)view.findViewById(R.id.iv_icon);
        contentView = (TextView)view.findViewById(R.id.tv_content);
        statusView  = (ImageView)view.findViewById(R.id.iv_status_tg);

        view.findViewById(R.id.rl_content).setOnClickListener(this);
        // The loader is the shared singleton, while display options are built per holder.
        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageLoaderHelper.stubImageSizeOptions(Color.WHITE, ViewUtils.dp2px(8), 0);
        return view;
    }

    @Override
    public void bindContent() {
        ChatMessage message = getMessage(position);
        // The body is cast to CommandBody, so any other body type throws ClassCastException here.
        CommandBody body = (CommandBody)message.getBody();
        JSONObject payload = body.getPayload();
        String msg = null;
        String icon = null;
        String title = null;

        try{
            // If msg, title, img or _ctl_status is missing, the JSONException skips every view
            // update after that point, so a reused row keeps what it showed for its previous
            // message.
            msg = payload.getString("msg");
            title = payload.getString("title");
            icon = payload.getString("img");
            int status = payload.getInt("_ctl_status");
            // Status 0 hides the status image; any other value shows it.
            if(status == 0)
                statusView.setVisibility(View.GONE);
            else
                statusView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            contentView.setText(msg);
            imageLoader.displayImage(icon, iconView, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());
        }catch (JSONException jex){
            DebugLogger.writeError(jex, "MI PUSH charge", jex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_content:{
                ChatMessage message = getMessage(position);
                adapter.onJoinInfoClick(message, this);
                break;
            }
        }
    }
}
