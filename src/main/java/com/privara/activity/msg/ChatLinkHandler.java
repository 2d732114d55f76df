/*
 * Turns taps inside chat rows into navigation by overriding ChatAdapter's callbacks, each of which
 * starts a screen from the adapter's context. Link taps are routed by a numeric type: for some
 * types an empty id opens a list screen and a present id opens one item's detail. Ad links are
 * handed to AdLinkRouter. Avatar taps open a user profile that carries the chat's group id and
 * whether it is a group chat. Every callback except onImageClick's startActivity casts
 * getContext() to Activity, so the adapter must be built with an Activity context.
 */
package com.privara.activity.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.acts.ActivityCenterActivity;
import com.privara.activity.acts.ActivityDetail;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.contacts.UserInfo;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.activity.games.newgame.NewGameActivity;
import com.privara.activity.games.newgame.NewGameDetailActivity;
import com.privara.activity.games.subject.SubjectDetailActivity;
import com.privara.activity.games.video.VideoDetailActivity;
import com.privara.activity.more.HtmlActivity;
import com.privara.activity.more.JoinInfoActivity;
import com.privara.activity.msg.mi.SelectImageActivity;
import com.privara.activity.shop.ShopGoodDetail;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.ImageBody;
import com.privara.fragment.recommend.giftactivity.GiftCenterActivity;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.chat.ChatAdapter;
import com.privara.module.chat.ShowImageActivity;
import com.privara.module.chat.data.ChatMessageViewHolder;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;

public class ChatLinkHandler extends ChatAdapter {

	public ChatLinkHandler(Context context) {
		super(context);
		setReverse(true);
	}
	
	@Override
	public void onLinkClick(int linkType, String linkId) {
		// Several codes share a branch: 2 with 65538, and 3 with 65537 and 65541. Numeric ids go
		// through Integer.parseInt, so a non-numeric id throws NumberFormatException out of this
		// method. Any type not listed here does nothing.
		switch (linkType) {
		case 1:
			// A null or empty id opens the whole new-games list, started with mode 2, instead of
			// one game.
			if (TextUtils.isEmpty(linkId)) {
				NewGameActivity.start((Activity) getContext(), 2);
			} else {
				NewGameDetailActivity.start((Activity) getContext(), Integer.parseInt(linkId));
			}
			break;
		case 2:
		case 65538:
			//活动详情
			if (TextUtils.isEmpty(linkId)) {
				ActivityCenterActivity.start((Activity) getContext());
			} else {
				ActivityDetail.start((Activity) getContext(), Integer.parseInt(linkId));
			}
			break;
		case 3:
		case 65537:
		case 65541:
			//礼包详情
			if (TextUtils.isEmpty(linkId)) {
				GiftCenterActivity.start((Activity) getContext());
			} else {
				// Gift ids are passed on as strings, so this branch never parses them.
				GiftDetail.startByid((Activity) getContext(), linkId);
			}
			break;			
		// Types 4, 9, 10, 11 and 12 have no list fallback, so an empty id ignores the tap.
		case 4:
			if (!TextUtils.isEmpty(linkId)) {
				GameDetailActivity.startGameDetail((Activity) getContext(), Integer.parseInt(linkId));
				// The analytics event fires only when a detail screen was actually started.
				Analytics.trackEventWithAttribute(getContext(),"goGameDetailEvent","goGameDetailEvent","聊天室");
			}
			break;
		case 9:
			if (!TextUtils.isEmpty(linkId)) {
				SubjectDetailActivity.startById((Activity) getContext(), Integer.parseInt(linkId));
			}
			break;
		case 10:
			if (!TextUtils.isEmpty(linkId)) {
				VideoDetailActivity.start((Activity) getContext(), Integer.parseInt(linkId));
			}
			break;
		case 11:
			if (!TextUtils.isEmpty(linkId)) {
				// Topic and shop ids stay strings, unlike the parsed ids of types 4, 9 and 10.
				TopicDetail.startWithTid((Activity) getContext(), linkId);
			}
			break;
		case 12:
			if (!TextUtils.isEmpty(linkId)) {
				ShopGoodDetail.start((Activity) getContext(), linkId);
			}
			break;
		}
	}
	
	@Override
	public void onAdLinkClick(int linkType, String linkId) {
		// Ad links get no local handling; the type and id go unchanged to the shared router.
		AdLinkRouter.dispatchAdLink((Activity) getContext(), linkType, linkId);
	}
	
	@Override
	public void onImageClick(ImageBody imageBody) {
		Intent intent = new Intent(getContext(), ShowImageActivity.class);
		// Both the local file path and the remote URL are passed, so the viewer has either source
		// to show.
		intent.putExtra("localpath", imageBody.getPath());
		intent.putExtra("remotepath", imageBody.getUrl());
		getContext().startActivity(intent);
		((Activity) getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	public void onSelectImage(ChatMessage message) {
		SelectImageActivity.start((Activity)getContext(), message);
	}
	
	@Override
	public void onUrlClick(String url) {
		HtmlActivity.start((Activity) getContext(), url);
	}
	
	@Override
	public void onAvatarClick(int position) {
		// The row's sender address is resolved to a User through UserCenter; if no user comes
		// back, only an error is logged and no screen opens.
		ChatMessage message = getItem(position);
		User user = UserCenter.getInstance().getUserByAccountRemote(message.getFromAddr());
		if (user != null) {
			Intent intent = new Intent(getContext(), UserInfo.class);
			intent.putExtra("uid", user.getUserId());
			intent.putExtra("gid", getGroupId());
			intent.putExtra("bGroupMember", isGroupChat());
			getContext().startActivity(intent);
		} else {
			DebugLogger.logErrorTagged("Chatroom", "获取用户资料失败");
		}
	}
	
	@Override
	public void onSelfAvatarClick(int position) {
		// The position is ignored; the profile is always the current user's, and nothing opens
		// when no user is signed in.
		if(UserCenter.getInstance().getCurrentUser()!=null){
			User user = UserCenter.getInstance().getCurrentUser();
			if (user != null) {
				Intent intent = new Intent(getContext(), UserInfo.class);
				intent.putExtra("uid", user.getUserId());
				intent.putExtra("gid", getGroupId());
				intent.putExtra("bGroupMember", isGroupChat());
				getContext().startActivity(intent);
			}
		}
	}
	
	@Override
	public void onJoinInfoClick(ChatMessage message, ChatMessageViewHolder holder) {
		// A null message is ignored; the holder is passed on as is.
		if(message != null){
			JoinInfoActivity.start((Activity)getContext(), message, holder);	
		}
		
	}
}
