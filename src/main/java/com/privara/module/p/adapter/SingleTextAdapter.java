/*
 * Shows each Integer item as the label SearchBarHolder.labelOf gives for it, one TextView row per
 * item.
 */
package com.privara.module.p.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privara.R;
import com.privara.libs.base.adapter.Adapter;
import com.privara.module.search.SearchBarHolder;

class SingleTextAdapter extends Adapter<Integer> {
    public SingleTextAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused directly, so the inflated layout's root must be a TextView for
        // these casts to hold.
        TextView tv = (TextView) convertView;
        if (convertView == null) {
            tv = (TextView) View.inflate(getContext(), R.layout.it_sigle_textview, null);
        }

        tv.setText(SearchBarHolder.labelOf(getItem(position)));

        return tv;
    }

}
