/*
 * Binds one ranking row per Counters item. The rank number is the position plus one, the top three
 * ranks also get a badge image, and the shown score is getTertiary. Name, level, avatar and sex
 * come from the UserProvider, keyed by getPrimary. When it returns null, the row shows a default
 * avatar and hides the user fields until the user data arrives and the list is redrawn.
 */
package com.privara.fragment.rank;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;
import com.privara.game.stats.Counters;
import com.privara.module.user.User;
import com.privara.module.user.UserProvider;
import com.privara.tools.image.ImageLoaderHelper;

public class MoneyRankAdapter extends HolderAdapter<Counters> {

	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;
	/**
	 * Supplies User objects by id. It returns null for users whose data has not arrived yet.
	 */
	private final UserProvider callback;

	public MoneyRankAdapter(Context context, UserProvider mCallback) {
		super(context);
		this.callback = mCallback;
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper.defaultOptions();
	}

	@Override
	protected Holder createHolder() {
		return new RankItemHolder();
	}

	class RankItemHolder implements Holder {

		TextView rankText;
		TextView nameText;
		TextView scoreText;
		ImageView avatarView;
		ImageView levelView;
		ImageView sexView;
		ImageView rankBadge;

		@Override
		public View createItemView(int position) {
			// Looks up every child view once, so that setItemData only fills data in.
			View view = View.inflate(getContext(), R.layout.it_moneyrank, null);
			rankText = (TextView) view.findViewById(R.id.tv_sortnum);
			nameText = (TextView) view.findViewById(R.id.tv_name);
			scoreText = (TextView) view.findViewById(R.id.tv_account);
			avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
			levelView = (ImageView) view.findViewById(R.id.iv_lvltag);
			sexView = (ImageView) view.findViewById(R.id.iv_sextag);
			rankBadge = (ImageView) view.findViewById(R.id.iv_tag);
			return view;
		}

		@Override
		public void setItemData(int position) {
			// Rank is position+1, so position 0 gets badge tg_num1 and rank 1, and position 3 and
			// later get no badge.
			Counters mCounters = getItem(position);
			int mSort = position + 1;
			switch (mSort) {
			case 1:
				rankBadge.setVisibility(View.VISIBLE);
				rankBadge.setImageResource(R.drawable.tg_num1);
				break;
			case 2:
				rankBadge.setVisibility(View.VISIBLE);
				rankBadge.setImageResource(R.drawable.tg_num2);
				break;
			case 3:
				rankBadge.setVisibility(View.VISIBLE);
				rankBadge.setImageResource(R.drawable.tg_num3);
				break;
			// Each branch sets the badge visibility explicitly, so the result does not depend on
			// what these views showed before.
			default:
				rankBadge.setVisibility(View.GONE);
				break;
			}

			rankText.setText(String.format("%d", mSort));
			scoreText.setText(String.format("%d", mCounters.getTertiary()));

			// A null result takes the placeholder branch below.
			User mUser = callback.getUser(mCounters.getPrimary());
			if (mUser != null) {
				nameText.setVisibility(View.VISIBLE);
				levelView.setVisibility(View.VISIBLE);
				sexView.setVisibility(View.VISIBLE);

				nameText.setText(mUser.getNickName());
				CommunityTopicAdapter.setLevelIcon(levelView, mUser.getLevelName());
				imageLoader.displayImage(mUser.getAvatar(), avatarView, displayOptions);

				// Sex 1 and 2 pick an icon; any other value hides the icon but keeps its space.
				if (1 == mUser.getSex()) {
					sexView.setVisibility(View.VISIBLE);
					sexView.setImageResource(R.drawable.ic_sex_man);
				} else if (2 == mUser.getSex()) {
					sexView.setVisibility(View.VISIBLE);
					sexView.setImageResource(R.drawable.ic_sex_women);
				} else {
					sexView.setVisibility(View.INVISIBLE);
				}

			} else {

				// Overwrites any avatar shown earlier on these views with the default image.
				avatarView.setImageResource(R.drawable.ic_touxiang_default);
				nameText.setVisibility(View.INVISIBLE);
				levelView.setVisibility(View.INVISIBLE);
				sexView.setVisibility(View.INVISIBLE);
			}

		}

	}

}
