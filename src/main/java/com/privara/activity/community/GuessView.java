/*
 * Builds a two-option guessing card from an inflated layout and fills it from a CommunityData. The
 * constructor finds the title, subtitle and date views and registers this object as the click
 * listener on both option rows. setData writes the texts and picks one of three states: finished,
 * expired or open. onClick reads the same data field, so setData must run before either row can be
 * tapped. In the open state a tap starts GuessPopupActivity with the tapped option's title as the
 * "title" extra.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.community.popup.GuessPopupActivity;
import com.privara.model.community.CommunityData;
import com.privara.tools.ToastUtils;

import java.util.Locale;

public class GuessView implements View.OnClickListener {
	private View root;

	private LinearLayout guessList;
	private TextView titleText, titleText1, subtitleText1, titleText2,
			subtitleText2, dateText;
	private RelativeLayout guess1Layout, guess2Layout;

	private Activity activity;

	private boolean expanded;

	public GuessView(Activity activity, boolean expanded) {
		this.expanded = expanded;
		root = View.inflate(activity, R.layout.pt_topic_guessing, null);
		this.activity = activity;
		guessList = (LinearLayout) root.findViewById(R.id.ll_guesses);

		titleText = (TextView) root.findViewById(R.id.tv_guess_title);
		titleText1 = (TextView) root.findViewById(R.id.tv_guess_title1);
		titleText2 = (TextView) root.findViewById(R.id.tv_guess_title2);
		subtitleText1 = (TextView) root.findViewById(R.id.tv_guess_subtitle1);
		subtitleText2 = (TextView) root.findViewById(R.id.tv_guess_subtitle2);
		dateText = (TextView) root.findViewById(R.id.tv_guess_date);

		guess1Layout = (RelativeLayout) root.findViewById(R.id.rl_guess1);
		guess1Layout.setOnClickListener(this);
		guess2Layout = (RelativeLayout) root.findViewById(R.id.rl_guess2);
		guess2Layout.setOnClickListener(this);
	}

	private CommunityData data;

	public CommunityData getData() {
		return data;
	}

	public void setData(CommunityData data) {
		this.data = data;

		titleText.setText(data.getTitle());
		titleText1.setText(data.getOption1Title());
		titleText2.setText(data.getOption2Title());
		// Each subtitle shows that option's vote count and total amount, and Locale.CHINA keeps
		// the number formatting the same whatever the device locale is.
		subtitleText1.setText(String.format(Locale.CHINA, "%d人共投注%d游币",
				data.getVotes1(), data.getAmount1()));
		subtitleText2.setText(String.format(Locale.CHINA, "%d人共投注%d游币",
				data.getVotes2(), data.getAmount2()));

		// Finished takes priority over expired. When finished, the winning row is highlighted and
		// the other one disabled.
		if (data.isFinished()) {
			dateText.setText("竞猜已结束");
			// The winner is found by comparing getFirstGuessId with getResult; any other result
			// marks the second row as selected and disables the first.
			if (data.getFirstGuessId().equals(data.getResult())) {
				guess1Layout.setSelected(true);
				guess2Layout.setEnabled(false);
			} else {
				guess2Layout.setSelected(true);
				guess1Layout.setEnabled(false);
			}
		} else if (data.isExpired()) {
			dateText.setText("竞猜已截止");
		} else {
			dateText.setText(String.format(Locale.CHINA, "截止：%s",
					data.getDeadlineText()));
		}
	}

	public View getRootView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		// These checks follow the same order as setData, so a card that is both finished and
		// expired reports finished, and neither state opens the popup.
		if (data.isFinished()) {
			ToastUtils.showShort("竞猜已结束");
			return;
		} else if (data.isExpired()) {
			ToastUtils.showShort("竞猜已截止");
			return;
		}

		Intent intent = new Intent(activity, GuessPopupActivity.class);

		// Only the two option rows carry this listener; an id matching neither would start the
		// popup without a title extra.
		switch (v.getId()) {
		case R.id.rl_guess1:
			intent.putExtra("title", data.getOption1Title());
			break;
		case R.id.rl_guess2:
			intent.putExtra("title", data.getOption2Title());
			break;
		}

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.fade_scale_in, -1);
	}
}
