/*
 * Binds Detail items to rows of a community topic list, using two row layouts picked by
 * isPublished: a bare title row, and a full row with avatar, nickname, level icon, time,
 * description, a thumbnail strip and a praise count. getItemViewType and getViewTypeCount keep
 * recycled rows matched to their layout, so getView can reuse the TopicViewHolder stored in the
 * row's tag. A tap on the praise count passes through PraiseClickListener's login check into
 * praise, which sends the like through LikeScheduler. On success it bumps the item's weight,
 * refreshes the list, animates the counter and calls syncPraiseState.
 */
package com.privara.activity.community.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.activity.community.CommunityHome;
import com.privara.activity.community.TopicDetail;
import com.privara.activity.contacts.UserInfo;
import com.privara.base.widget.chat.EmojiManager;
import com.privara.game.state.Detail;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.DateUtils;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.forum.LikeScheduler;
import com.privara.module.forum.WatchTopicScheduler;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class CommunityTopicAdapter extends Adapter<Detail> {

	private final CommunityHome activity;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions defaultAvatarOptions;
	private final DisplayImageOptions imageOptions;
	/**
	 * Thumbnail width in pixels, computed once in the constructor and applied to every picture
	 * bound by bindPictures.
	 */
	private int itemWidth;
	private final int itemHeight;
	/**
	 * Created lazily by syncPraiseState and reused for every later call.
	 */
	private WatchTopicScheduler praiseCallback = null;

	public CommunityTopicAdapter(CommunityHome activity) {
		super(activity);
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
		defaultAvatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
		imageOptions = ImageLoaderHelper.defaultOptions();
		itemWidth = activity.getResources().getDisplayMetrics().widthPixels;
		itemWidth = (itemWidth - ViewUtils.dp2px(60.0F)) / 3;
		itemHeight = (itemWidth * 2) / 3;

	}

	/**
	 * Scales the view up to 1.5 and then down to 0.5 while fading alpha from 1 to 0 over one
	 * second. Alpha is set explicitly from 1 each time, so the same counter view can be animated
	 * again after it has faded.
	 */
	private void animatePraise(View praise) {
		float[] scale = { 1f, 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(praise, "scaleX", scale), ObjectAnimator.ofFloat(praise, "scaleY", scale), ObjectAnimator.ofFloat(praise, "alpha", new float[] { 1.f, 0.f }));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(1000);
		set.start();
	}

	/**
	 * Parses level as an integer: 0 and 1 share the first icon, 2 to 8 get their own, and any
	 * other number falls to the level-8 icon, so "12" and "-3" both show tg_lvl8. A null or
	 * non-numeric string makes parseInt throw. The icon is then made INVISIBLE, keeping its space,
	 * and the exception is logged.
	 */
	public static void setLevelIcon(ImageView iv, String level) {
		try {
			int intLevel = Integer.parseInt(level);
			// Made visible before choosing an icon, so an icon hidden on a recycled row shows
			// again.
			iv.setVisibility(View.VISIBLE);
			switch (intLevel) {
			case 0:
			case 1:
				iv.setImageResource(R.drawable.tg_lvl1);
				break;
			case 2:
				iv.setImageResource(R.drawable.tg_lvl2);
				break;
			case 3:
				iv.setImageResource(R.drawable.tg_lvl3);
				break;
			case 4:
				iv.setImageResource(R.drawable.tg_lvl4);
				break;
			case 5:
				iv.setImageResource(R.drawable.tg_lvl5);
				break;
			case 6:
				iv.setImageResource(R.drawable.tg_lvl6);
				break;
			case 7:
				iv.setImageResource(R.drawable.tg_lvl7);
				break;
			case 8:
				iv.setImageResource(R.drawable.tg_lvl8);
				break;
			default:
				iv.setImageResource(R.drawable.tg_lvl8);
				break;
			}
		} catch (Exception e) {
			iv.setVisibility(View.INVISIBLE);
			DebugLogger.logDebugWithThrowable(e, e.getMessage());
		}
	}

	/**
	 * Builds one item view per entry in iconUrls and sizes each image to itemWidth by itemHeight.
	 * The cast to RelativeLayout.LayoutParams requires the image's parent in it_icon_view_item to
	 * be a RelativeLayout.
	 */
	private void bindPictures(LinearLayout addIconLayout, List<String> iconUrls, List<String> pictureUrls) {
		// The strip lives in a recycled row, so old thumbnails are cleared first; otherwise they
		// would pile up with each rebind.
		addIconLayout.removeAllViews();
		for (int j = 0; j < iconUrls.size(); j++) {
			View itemview = View.inflate(getContext(), R.layout.it_icon_view_item, null);
			itemview.setTag(iconUrls);
			ImageView iv = (ImageView) itemview.findViewById(R.id.icon_item_pic);
			TextView itemDel = (TextView) itemview.findViewById(R.id.btn_icon_item_del);
			itemDel.setVisibility(View.GONE);
			imageLoader.displayImage(iconUrls.get(j), iv, imageOptions);
			LayoutParams lp = (LayoutParams) iv.getLayoutParams();
			lp.height = itemHeight;
			lp.width = itemWidth;
			lp.setMargins(0, 0, 0, 0);
			// Index j goes into pictureUrls, so both lists are expected in the same order. The index
			// is copied into the listener because j changes as the loop runs.
			iv.setOnClickListener(new PositionClickListener(j) {

				@Override
				public void onClick(View v) {
					activity.showPictures(pictureUrls, position);
				}
			});
			addIconLayout.addView(itemview);
		}
	}

	/**
	 * Both callbacks are empty, so the result of watchTopic, success or failure, has no effect
	 * here.
	 */
	private void syncPraiseState(String topicId) {
		if (praiseCallback == null) {
			praiseCallback = new WatchTopicScheduler() {
				@Override
				protected void onFailed(int code, String msg) {
				};

				@Override
				protected void onSuccess() {

				};
			};
		}
		praiseCallback.watchTopic(topicId);
	}

	/**
	 * position goes into doLike and comes back in onLikeSucceeded, where it is used to look up the
	 * item whose weight is raised.
	 */
	private void praise(final String topicId, int position, View countView) {
		new LikeScheduler() {
			@Override
			protected void onLikeSucceeded(int position) {
				countView.setVisibility(View.VISIBLE);
				countView.bringToFront();
				CommunityTopicAdapter.this.animatePraise(countView);
				ToastUtils.showShort("点赞成功");
				Detail item = CommunityTopicAdapter.this.getItem(position);
				item.setWeight(item.getWeight() + 1);
				CommunityTopicAdapter.this.notifyDataSetChanged();
				// getTitle is the same value that getView passed to PraiseClickListener as the
				// topic id.
				CommunityTopicAdapter.this.syncPraiseState(item.getTitle()); // 同步一下点赞状态
			}

			@Override
			protected void onFailed(int code, String msg) {
				// Code 1 shows the message from the callback; every other code shows a fixed
				// failure text.
				if (1 == code) {
					ToastUtils.showShort(msg);
				} else {
					ToastUtils.showShort("点赞失败");
				}
			}
		}.doLike(UserCenter.getCurrentUid(), topicId, position);
	}

	/**
	 * Caches a row's views and also acts as the avatar click listener. Rows with the published
	 * layout fill only titleText and never call bindIconClick, so their other fields stay null.
	 */
	class TopicViewHolder implements OnClickListener {
		TextView titleText;
		TextView topCommentText;
		RoundImage userIcon;
		TextView nickName;
		ImageView levelIcon;
		TextView timeText;
		LinearLayout picLayout;// pictures layout
		LinearLayout addIconLayout;
		TextView descriptionText;
		TextView praiseCountText;
		ImageView typeImage;
		RelativeLayout itemLayout;
		TextView addCountText;
		/**
		 * Stays -1 until getView sets it, and is rewritten on every bind. This lets the one
		 * listener set at inflate time resolve whatever item the row currently shows.
		 */
		int position = -1;

		public void bindIconClick() {
			userIcon.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_page_item_user_icon:
				Detail item = getItem(position);
				UserInfo.start(activity, item.getUid());
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Detail topic = getItem(position);
		// Published topics use the minimal layout, showing only the author text in titleText.
		if (topic.isPublished()) {
			TopicViewHolder viewHolder;
			// A non-null convertView is taken to hold the same layout because getItemViewType
			// separates the two row types. Otherwise the holder from getTag would lack fields this
			// branch uses.
			if (convertView == null) {
				viewHolder = new TopicViewHolder();
				convertView = View.inflate(getContext(), R.layout.it_community_topic_top, null);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.home_page_item_user_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopicViewHolder) convertView.getTag();
			}

			viewHolder.titleText.setText(topic.getAuthor());
		} else {
			TopicViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new TopicViewHolder();
				convertView = View.inflate(getContext(), R.layout.it_community_topic, null);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.home_page_item_user_title);
				viewHolder.topCommentText = (TextView) convertView.findViewById(R.id.home_page_item_top_comment);
				viewHolder.userIcon = (RoundImage) convertView.findViewById(R.id.home_page_item_user_icon);
				viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_lvl);
				viewHolder.nickName = (TextView) convertView.findViewById(R.id.home_page_item_user_nick);
				viewHolder.timeText = (TextView) convertView.findViewById(R.id.home_page_item_user_time);
				viewHolder.descriptionText = (TextView) convertView.findViewById(R.id.home_page_item_user_description);
				viewHolder.praiseCountText = (TextView) convertView.findViewById(R.id.home_page_item_praise_no);
				viewHolder.typeImage = (ImageView) convertView.findViewById(R.id.home_page_item_type_image2);
				viewHolder.picLayout = (LinearLayout) convertView.findViewById(R.id.my_upload_pic);
				viewHolder.picLayout.setFocusable(false);
				viewHolder.addIconLayout = (LinearLayout) convertView.findViewById(R.id.add_icon_layout);
				viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.it_layout);
				viewHolder.addCountText = (TextView) convertView.findViewById(R.id.add_count);
				viewHolder.bindIconClick();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopicViewHolder) convertView.getTag();
			}
			// Set on each bind, because the avatar listener reads it when the avatar is clicked.
			viewHolder.position = position; // 赋上位置

			viewHolder.titleText.setText(EmojiManager.getInstance(activity).buildEmojiText(topic.getAuthor(), (int) viewHolder.titleText.getTextSize()));
			// The topic's sort index is shown in the top-comment field as a plain decimal number.
			viewHolder.topCommentText.setText(String.format("%d", topic.getSortIndex()));
			viewHolder.timeText.setText(DateUtils.turnDate(topic.getCode(), null));
			// A fresh listener is set on each bind so it captures this bind's final topic rather
			// than the item the recycled row showed before.
			viewHolder.itemLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TopicDetail.startWithTopic(activity, topic);
				}
			});
			// When the user is not available from the activity, the avatar, level icon and
			// nickname are reset. This keeps a recycled row from showing the previous user's data.
			User user = activity.getUser(topic.getUid());
			if (user == null) {
				viewHolder.userIcon.setTag(Integer.valueOf(position));
				viewHolder.levelIcon.setVisibility(View.INVISIBLE);
				viewHolder.userIcon.setImageResource(R.drawable.ic_touxiang_default);
				viewHolder.nickName.setText("");
			} else {
				imageLoader.displayImage(user.getAvatar(), viewHolder.userIcon, defaultAvatarOptions);
				viewHolder.nickName.setText(user.getNickName());
				setLevelIcon(viewHolder.levelIcon, user.getLevelName());
			}

			viewHolder.praiseCountText.setText(String.format("%d", topic.getWeight()));
			// A new listener is attached on each bind with the current title, position and
			// addCountText, replacing the one from the row's earlier item.
			viewHolder.praiseCountText.setOnClickListener(new PraiseClickListener(topic.getTitle(), position, viewHolder.addCountText));
			// A null or empty description hides the field entirely.
			if (!TextUtils.isEmpty(topic.getDescription())) {
				viewHolder.descriptionText.setVisibility(View.VISIBLE);
				viewHolder.descriptionText.setText(EmojiManager.getInstance(getContext()).buildEmojiText(topic.getDescription(), (int) viewHolder.descriptionText.getTextSize()));
			} else {
				viewHolder.descriptionText.setVisibility(View.GONE);
			}
			List<String> pictures = topic.getTagList();// 展示的图片
			List<String> fullPictures = topic.getExcludedTags();// 满屏的图片
			// A null or empty list hides the picture strip. fullPictures is indexed in parallel
			// with pictures when a thumbnail is tapped.
			if (pictures != null && pictures.size() > 0) {
				viewHolder.picLayout.setVisibility(View.VISIBLE);
				bindPictures(viewHolder.addIconLayout, pictures, fullPictures);
			} else {
				viewHolder.picLayout.setVisibility(View.GONE);
			}
			// All four branches reduce to one rule: typeImage is visible exactly when the topic is
			// free, whatever vip is.
			boolean free = topic.isFree();
			boolean vip = topic.isVip();
			if (free && vip) {
				viewHolder.typeImage.setVisibility(View.VISIBLE);
			} else if (free) {
				viewHolder.typeImage.setVisibility(View.VISIBLE);
			} else if (vip) {
				viewHolder.typeImage.setVisibility(View.GONE);
			} else {
				viewHolder.typeImage.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Holds the topic id, position and counter view from bind time, and only calls praise when a
	 * user is logged in.
	 */
	private class PraiseClickListener implements OnClickListener {
		public final String topicId;
		public final View countView;
		public final int position;

		public PraiseClickListener(String topicId, int position, View countView) {
			this.topicId = topicId;
			this.position = position;
			this.countView = countView;
		}

		@Override
		public void onClick(View v) {
			if (UserCenter.getInstance().isLoggedIn()) {
				CommunityTopicAdapter.this.praise(topicId, position, countView);
			} else {
				ToastUtils.showShort("请先登录");
			}
		}
	}

	/**
	 * Returns 0 for published and 1 for other items, which stays within the range 0 to
	 * getViewTypeCount() - 1 that the list requires.
	 */
	@Override
	public int getItemViewType(int position) {
		Detail item = getItem(position);
		return item.isPublished() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Abstract, with no onClick of its own, so each use supplies one; it stores the index given at
	 * creation for that onClick to read.
	 */
	public static abstract class PositionClickListener implements OnClickListener {
		public int position = -1;

		public PositionClickListener(int position) {
			this.position = position;
		}

	}
}
