/*
 * Lists UserInfo2 items as rows with an image and a title, using the view-holder pattern. A new
 * row is inflated only when no convertView is given, and its child views are kept in a
 * CommunityHolder stored as the view's tag; reused rows read the holder back from the tag. Each
 * row loads the getEmail string as an image through the shared ImageLoader and shows getPhone as
 * its title. The count and index views are always hidden.
 */
package com.privara.activity.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.game.state.UserInfo2;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

public class CommunityAdapter extends Adapter<UserInfo2> {
	 /**
	  * One options object and the loader singleton are shared by every row.
	  */
	 private final DisplayImageOptions imageOptions = ImageLoaderHelper
	 .stubImageSizeOptions(-1, ViewUtils.dp2px(12f), 0);
	 private final ImageLoader imageLoader = ImageLoader.getInstance();

	public CommunityAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommunityHolder holder;
		View v = convertView;
		UserInfo2 item = getDataList().get(position);
		if (convertView == null) {
			v = View.inflate(getContext(), R.layout.it_community, null);
			holder = new CommunityHolder();
			holder.image = (ImageView) v.findViewById(R.id.community_item_image);
			holder.titleText = (TextView) v.findViewById(R.id.community_title);
			holder.numText = (TextView) v.findViewById(R.id.tv_community_num);
			holder.indexText = (TextView) v.findViewById(R.id.community_item_no);
			v.setTag(holder);
		} else {
			holder = (CommunityHolder) v.getTag();
		}

		String image = item.getEmail();
		// A null image string is passed as an empty uri so a reused row drops whatever image it
		// showed before.
		if (image != null) {
			imageLoader.displayImage(image, holder.image, imageOptions);
		} else {
			imageLoader.displayImage(null, holder.image, imageOptions);
		}
		holder.titleText.setText(item.getPhone());
		// Both extra text views are hidden on every bind, so recycled rows never show them.
		holder.numText.setVisibility(View.GONE);

		holder.indexText.setVisibility(View.GONE);
		return v;
	}

	class CommunityHolder {
		ImageView image;
		TextView titleText;
		TextView numText;
		TextView indexText;
	}

}
