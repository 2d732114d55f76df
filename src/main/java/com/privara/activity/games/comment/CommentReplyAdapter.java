/*
 * Binds reply Posts to rows of the reply layout, showing avatar, nickname, a parenthesised device
 * line, time and content, and opens a user's profile when the avatar is tapped. Rows are reused
 * through a ReplyViewHolder kept as the view tag. getView updates the holder's position on each
 * call, so the single avatar listener bound at inflation reads the current item.
 */
package com.privara.activity.games.comment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.contacts.UserInfo;
import com.privara.game.state.Post;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 评论回复列表适配器
 */
class CommentReplyAdapter extends Adapter<Post> {

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatars use the default drawable as placeholder and corners rounded by 12dp, converted to
     * pixels once at construction.
     */
    private final DisplayImageOptions imageOptions;

    public CommentReplyAdapter(Context context) {
        super(context);
        imageOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_touxiang_default, ViewUtils.dp2px(12.0F));
    }

    /**
     * 内部视图容器
     */
    class ReplyViewHolder implements OnClickListener {
        ImageView avatar;
        TextView nicknameView;
        TextView deviceView;
        TextView timeView;
        TextView contentView;
        /**
         * Rewritten by getView on every bind; the click handler reads it at tap time.
         */
        int      position = -1;

        /**
         * 控件绑定监听器
         */
        public void bindListeners() {
            avatar.setOnClickListener(this);
        }

        /*
         * 用户头像点击事件
         */
        @Override
        public void onClick(View v) {
            // Requires the adapter context to be an Activity; items with a player number of zero
            // or less do nothing.
            Post item = getItem(position);
            if (item.getPlayerNumber() > 0) {
                UserInfo.start((Activity) CommentReplyAdapter.this.getContext(), item.getPlayerNumber());
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ReplyViewHolder holder = null;

        Post item = getItem(position);
        if (null == view) {
            view = View.inflate(getContext(), R.layout.it_comment_reply, null);
            holder = new ReplyViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.nicknameView = (TextView) view.findViewById(R.id.comment_list_item_nickname);
            holder.deviceView = (TextView) view.findViewById(R.id.comment_list_item_device);
            holder.timeView = (TextView) view.findViewById(R.id.comment_list_item_time);
            holder.contentView = (TextView) view.findViewById(R.id.comment_list_item_content);
            holder.bindListeners();
            view.setTag(holder);
        } else {
            holder = (ReplyViewHolder) view.getTag();
        }

        // 绑定控件数据
        holder.position = position;

        // Same field mapping as the comment list: getContent() is the avatar URI, getAvatarUrl()
        // fills the device line and getLocation() the content.
        imageLoader.displayImage(item.getContent(), holder.avatar, imageOptions, new ImageLoaderHelper.FirstLoadFadeListener());
        holder.nicknameView.setText(item.getNickname());
        holder.deviceView.setText(String.format("(%s)", item.getAvatarUrl()));
        holder.timeView.setText(item.getCreatedTimeText());
        holder.contentView.setText(item.getLocation());

        return view;
    }

}
