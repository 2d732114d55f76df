package com.privara.module.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.AppUtils;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 聊天列表中每一行消息的实现。
 * 
 */
public class MessageListAdapter extends Adapter<MessageBundle> {

	private ImageLoader imageLoader = null;
	private DisplayImageOptions groupOptions = null;
	private DisplayImageOptions avatarOptions = null;

	/**
	 * Row views cached in the row's tag, so findViewById runs only when a row is inflated.
	 */
	class MessageViewHolder {
        RoundImage icon = null;
        TextView title = null;
        TextView brief = null;
        TextView time = null;
        TextView num = null;

	}

	public MessageListAdapter(Context context) {
		super(context);
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton; later init calls on it do not reconfigure it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        groupOptions = ImageLoaderHelper.stubImageOptions(-1);
        avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;
		if (convertView == null){
			convertView = View.inflate(getContext(), R.layout.it_msgbundle_list, null);
			holder = new MessageViewHolder();
			holder.icon = (RoundImage) convertView.findViewById(R.id.iv_message_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_message_title);
			holder.num = (TextView) convertView.findViewById(R.id.tv_message_num);
			holder.brief = (TextView) convertView.findViewById(R.id.tv_message_brief);
			holder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		
		// Tags the icon with its current row so asynchronous loads can tell if the view was
		// recycled.
		holder.icon.setTag(position);

		MessageBundle item = this.getItem(position);
		
		holder.title.setText(item.getTitle());
        String msgBrief = item.getBrief();
		// The literal text "null" is treated like an empty brief.
		if (!TextUtils.isEmpty(msgBrief) && !msgBrief.equals("null")) {
			holder.brief.setText(msgBrief);
		} else {
			holder.brief.setText("");
		}

		// Counts of zero or below hide the badge. The space it takes stays reserved.
		if (item.getUnreadCount() < 1) {
			// don't show newNum with zero value
			holder.num.setVisibility(View.INVISIBLE);
		} else if (item.isCountVisible()) {
			// 不是系统消息才显示数目
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(String.format("%d", item.getUnreadCount()));
		} else {
			holder.num.setVisibility(View.INVISIBLE);
		}

		// A time of zero or less clears the label, so a recycled row does not show an old time.
		if (item.getTime() > 0) {
			holder.time.setText(DateUtils.getFormatTimeStamp(item.getTime()));
		} else {
			holder.time.setText("");
		}

		switch (item.getType()) {
			case MsgBundleManager.TYPE_GROUPS:
                holder.icon.setImageResource(R.drawable.ic_group_message);
                break;
			case 2004:
                holder.icon.setImageResource(R.drawable.ic_msg_atme);
                break;
			case MsgBundleManager.TYPE_NEW_FRIEND:
                holder.icon.setImageResource(R.drawable.ic_addfriends);
                break;
			case MsgBundleManager.TYPE_SYSTEM:
                holder.icon.setImageResource(R.drawable.ic_system_messge);
                break;
			default:
                // Other types use the icon URL. Type 1001 gets the game placeholder and group
                // options; everything else gets avatar defaults.
                if(item.getId() == -5345536){
                    holder.icon.setImageResource(R.drawable.ic_msg_mishu);
                }else{
                    String url = item.getIconUrl();
                    if(TextUtils.isEmpty(url)){
                        if(MsgBundleManager.TYPE_GROUP == item.getType()){
                            holder.icon.setImageResource(R.drawable.ic_game_default);
                        } else {
                            holder.icon.setImageResource(R.drawable.ic_touxiang_default);
                        }
                    } else {
                        if(url.startsWith("applabel")){
                            // Skips the 8-character "applabel" prefix plus one character after it.
                            // Example: "applabel:com.example.app" gives "com.example.app".
                            String packageName = url.substring(9, url.length());
                            holder.icon.setImageDrawable(AppUtils.getOriginalIcon(packageName));
                        } else {
                            if(MsgBundleManager.TYPE_GROUP == item.getType()){
                                imageLoader.displayImage(item.getIconUrl(), holder.icon, groupOptions);
                            } else {
                                imageLoader.displayImage(item.getIconUrl(), holder.icon, avatarOptions);
                            }
                        }
                    }
                }
                break;
		}

		// Both branches set a background, so recycled rows never keep the previous row's pinned
		// look.
		if (item.getTopOrder() > 0) {
            convertView.setBackgroundResource(R.drawable.sl_listitem_topbg);
        } else{
            convertView.setBackgroundResource(R.drawable.sl_listitem_whitebg);
        }

		return convertView;
	}



}
