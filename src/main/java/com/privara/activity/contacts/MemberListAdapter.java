/*
 * Lists group members as searchable rows. setSourceList supplies the full member list, and search
 * filters it by nickname substring into the shown data, then reports the result through
 * onSearchResult. Every list passed to setData or appended through addData is sorted by
 * memberOrder, which puts members without an avatar ahead of those with one. Rows show the avatar
 * and the nickname, tinting the typed prefix when the name starts with the filter, and a click
 * opens UserInfo for that member with the gameId given at construction.
 */
package com.privara.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.view.RoundImage;
import com.privara.module.p.adapter.BaseSearchAdapter;
import com.privara.module.user.User;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberListAdapter extends BaseSearchAdapter<User> {
	private final boolean expandable = false;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions displayOptions = null;
	/**
	 * Last keyword passed to search; getView uses it for highlighting, and an empty or null value
	 * shows plain names.
	 */
	private String filterText = null;
	/**
	 * Unfiltered members; search needs setSourceList to have been called first, or it leaves the
	 * shown data as it is.
	 */
	private List<User> sourceList = null;
	private int gameId = -1;

	class MemberHolder {
		RoundImage avatarView = null;
		TextView nameView = null;

	}

	public MemberListAdapter(Context context, int gameId) {
		super(context);
		this.gameId = gameId;
		imageLoader = ImageLoader.getInstance();
		displayOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);
	}

	@Override
	public void search(String keyword, int pageNum) {
		filterText = keyword;
		// With no source list or an empty one, the shown data is not changed, and the result
		// reflects whatever rows are already there.
		if (sourceList != null && sourceList.size() > 0) {
			List<User> filterList = new ArrayList<User>();
			for (User r : sourceList) {
				String nickName = r.getNickName();
				// Case-sensitive substring match; members with a null nickname are never included.
				// For keyword "ab", names "abc" and "xab" both match.
				if (nickName != null && nickName.contains(keyword)) {
					filterList.add(r);
				}
			}
			setData(filterList);
			onSearchResult(getCount() > 0, true);
		} else {
			onSearchResult(getCount() > 0, true);
		}
	}
	
	public void setSourceList(List<User> list) {
		this.sourceList = list;
	}

	@Override
	public void setData(List<User> list) {
		if (list != null && list.size() > 0) {
			Collections.sort(list, memberOrder);
		}
		super.setData(list);
	}

	@Override
	public void addData(List<User> list) {
		if (list != null && list.size() > 0) {
			// Appends into the adapter's existing dataList and re-sorts the whole list, so new
			// rows are merged into the avatar order rather than kept at the end.
			dataList.addAll(list);
			Collections.sort(dataList, memberOrder);
		}
		super.setData(dataList);
	}

	@Override
	public String getTitle() {
		return "玩家";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberHolder holder = null;
		if (convertView == null) {
			holder = new MemberHolder();
			convertView = View.inflate(getContext(), R.layout.it_group_memberlist, null);
			holder.avatarView = (RoundImage) convertView.findViewById(R.id.iv_membericon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_membername);
			convertView.setTag(holder);
		} else {
			holder = (MemberHolder) convertView.getTag();
		}

		User user = getItem(position);
		if (user.getAvatar() != null) {
			imageLoader.displayImage(user.getAvatar(), holder.avatarView, displayOptions);
		} else {
			holder.avatarView.setImageResource(R.drawable.ic_touxiang_default);
		}
		String displayName = user.getNickName();
		if (TextUtils.isEmpty(filterText)) {
			holder.nameView.setText(displayName);
		} else {
			SpannableString span = new SpannableString(displayName);
			// Only a matching prefix is tinted, though search matches anywhere. With filter "ab",
			// "abc" shows characters 0 to 1 in blue_01, while "xabc" is listed but shown plain.
			if (displayName.startsWith(filterText)) {
				span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue_01)), 0, filterText.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.nameView.setText(span);
			} else {
				holder.nameView.setText(displayName);
			}
		}
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = getItem(position);
		// Casts the context to Activity, so the adapter must be created with an Activity context.
		UserInfo.start((Activity) getContext(), user.getUserId(), gameId);
	}

    private final Comparator<User> memberOrder = new Comparator<User>() {
		// Returns -1 when only lhs has an empty avatar and 1 when only rhs does. Two empty or two
		// non-empty avatars compare equal, and Collections.sort is stable, so such members keep
		// their previous relative order.
		public int compareByPhone(User lhs, User rhs) {
			// 有手机号码的在后面
			if (TextUtils.isEmpty(lhs.getAvatar()) && !TextUtils.isEmpty(rhs.getAvatar())) {
				return -1;
			} else if (!TextUtils.isEmpty(lhs.getAvatar()) && TextUtils.isEmpty(rhs.getAvatar())) {
				return 1;
			}
			return 0;
		}

		@Override
		public int compare(User lhs, User rhs) {
			return compareByPhone(lhs, rhs);
		}
	};
}
