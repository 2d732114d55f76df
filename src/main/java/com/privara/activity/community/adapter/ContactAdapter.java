/*
 * Binds contact Users to rows with an avatar, a nickname and an optional section header, and
 * indexes rows by the first character of each contact's getBirthday() value. Avatar and name come
 * from UserCenter's cache or, on a miss, from an asynchronous UserLoader. The avatar view's tag
 * holds the row index of a pending load, so a late callback can tell whether the recycled row
 * still belongs to it.
 */
package com.privara.activity.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.view.RoundImage;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.module.user2.UserLoader;
import com.privara.tools.image.ImageLoaderHelper;

public class ContactAdapter extends Adapter<User> implements SectionIndexer {
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions avatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);

    public ContactAdapter(Context context) {
        super(context);
    }

    static final class ContactViewHolder {
        RoundImage avatar;
        TextView nameText;
        TextView catalog;
    }

    /**
     * The callback writes avatar and nickname only when the position it receives equals the
     * avatar's Integer tag. A row recycled for another index, or re-tagged -1 after a cache hit,
     * keeps its own content.
     */
    private void loadAvatar(int uid, final ImageView avatar, final TextView nameText, final int index) {
        new UserLoader() {
            @Override
            public void onUserLoaded(User user, int position) {
                if (((Integer) avatar.getTag()).intValue() == position) {
                    imageLoader.displayImage(user.getAvatar(), avatar, avatarOptions);
                    nameText.setText(user.getNickName());
                }
            }
        }.loadByUid(uid, index);
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose upper-cased first character equals the section code, or -1
        // if none does; charAt(0) throws when getBirthday() is empty.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getBirthday().toUpperCase().charAt(0) == section) return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section code is the raw first character, so it matches getPositionForSection only
        // when upper-casing leaves that character unchanged.
        return getItem(position).getBirthday().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final User contact = getItem(position);
        final ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.phone_item_adapter, null);
            holder.avatar = (RoundImage) convertView.findViewById(R.id.head_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.title);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        int section = getSectionForPosition(position);
        // The header shows only on the first row of a section: for rows starting A, A, B it shows
        // on rows 0 and 2, with the whole getBirthday() string as its text.
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(contact.getBirthday());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        User user = UserCenter.getInstance().getUserOrNull(contact.getUserId());
        if (user == null) {
            // The default image and empty name clear what a recycled view showed until
            // loadAvatar's callback fills them.
            holder.avatar.setTag(position);
            holder.avatar.setImageResource(R.drawable.ic_touxiang_default);
            holder.nameText.setText("");
            loadAvatar(contact.getUserId(), holder.avatar, holder.nameText, position);
        } else {
            // -1 never equals a row index, so a load still pending for this recycled view is
            // ignored.
            holder.avatar.setTag(-1);
            imageLoader.displayImage(user.getAvatar(), holder.avatar, avatarOptions);
            holder.nameText.setText(user.getNickName());
        }
        return convertView;
    }
}
