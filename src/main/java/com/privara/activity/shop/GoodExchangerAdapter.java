/*
 * Renders each user in a list as a row with a rounded avatar and a nickname, reusing inflated rows
 * through a holder kept in each view's tag. Avatars load through the shared image loader with one
 * set of display options built in the constructor.
 */
package com.privara.activity.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.module.user.User;
import com.privara.tools.image.ImageLoaderHelper;

class GoodExchangerAdapter extends Adapter<User> {

	private ImageLoader imageLoader = null;
	private DisplayImageOptions displayOptions = null;
	
	public GoodExchangerAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		// These options are built once and shared by every row: the default avatar drawable shows
		// while an image loads, and corners are rounded by 8dp converted to pixels.
		displayOptions = ImageLoaderHelper.stubImageRadiusOptions(R.drawable.ic_touxiang_default, ViewUtils.dp2px(8.0F));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.it_good_exchanger_list, null);
			holder.avatar = (RoundImage) convertView.findViewById(R.id.change_list_user_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.change_list_user_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For a null item the row is returned without rebinding, so a recycled view keeps whatever
		// it last showed.
		if (user != null) {
			holder.nameText.setText(user.getNickName());
			imageLoader.displayImage(user.getAvatar(), holder.avatar, displayOptions);
		}
		return convertView;
	}
	
	class ViewHolder {
		RoundImage avatar = null;
		TextView nameText = null;
	}

}
