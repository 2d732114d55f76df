/*
 * Renders a poll card made of a colored title, a deadline or status line, a ListView of options
 * and a vote button, with a compact mode for previews. setData stores the VoteItem, sets the title
 * and calls updateState, which derives the shared finished flag and the status texts. It then
 * builds a fresh VoteOptionAdapter and sizes the list to its row count. The inner holder reads
 * finished and the same data to draw each row either as a result bar or as a checkbox. Item taps
 * select an option and the button marks the item voted, and both redraw the list through
 * notifyDataSetChanged.
 */
package com.privara.activity.community;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privara.R;
import com.privara.model.community.VoteItem;
import com.privara.libs.base.adapter.Holder;
import com.privara.libs.base.adapter.HolderAdapter;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.ToastUtils;

import java.util.Locale;

public class VoteView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View root;
	private ListView optionList;
	private TextView titleText, dateText, voteButton, totalText;

	private VoteOptionAdapter adapter;
	private Activity activity;

	private boolean compact, finished;

	public VoteView(Activity activity) {
		this(activity, false);
	}

	public VoteView(Activity activity, boolean compact) {
		this.compact = compact;
		root = View.inflate(activity, R.layout.pt_topic_vote, null);
		this.activity = activity;

		titleText = (TextView) root.findViewById(R.id.tv_title);
		dateText = (TextView) root.findViewById(R.id.tv_date);
		totalText = (TextView) root.findViewById(R.id.tv_vote_total);
		optionList = (ListView) root.findViewById(R.id.lv_contents);
		voteButton = (TextView) root.findViewById(R.id.tv_btn);

		optionList.setOnItemClickListener(this);

		// Compact mode trims the title to two lines, hides the button and the total, and makes the
		// whole card the click target instead of the button.
		if (compact) {
			titleText.setMaxLines(2);
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			voteButton.setVisibility(View.GONE);
			totalText.setVisibility(View.GONE);

			root.setOnClickListener(this);
		} else {
			voteButton.setOnClickListener(this);
		}
	}

	private void updateState() {
		if (data != null) {
			// finished decides how the rows are drawn. It is true once the user has voted or the
			// poll is closed or ended, and always true in compact mode, so compact cards show
			// results and never checkboxes.
			finished = data.isVoted() || data.isClosed() || data.isEnded()
					|| compact;

			// The voted branch is tested first, so a voted poll keeps the deadline text and a
			// disabled button even if it has also ended or closed.
			if (data.isVoted()) {
				voteButton.setEnabled(false);
				voteButton.setText("已投");
				dateText.setText(String.format(Locale.CHINA, "截止：%s",
						data.getDeadlineText()));
			} else if (data.isEnded()) {
				dateText.setText("投票已结束");
				voteButton.setEnabled(false);
			} else if (data.isClosed()) {
				voteButton.setEnabled(false);
				dateText.setText("投票已截止");
			} else {
				voteButton.setEnabled(true);
				dateText.setText(String.format(Locale.CHINA, "截止：%s",
						data.getDeadlineText()));
			}

			// In compact mode the date line is overwritten with the option count and a status, and
			// here closed is checked before ended, the reverse of the order above.
			if (compact) {
				String status;
				if (data.isClosed()) {
					status = "投票已截止";
				} else if (data.isEnded()) {
					status = "投票已结束";
				} else
					status = "投票进行中";

				dateText.setText(String.format(Locale.CHINA, "共%d个投票选项（%s）",
						data.getOptions().size(), status));
			}
		}
	}

	private VoteItem data;

	public VoteItem getData() {
		return data;
	}

	public void setData(final VoteItem data) {
		this.data = data;

		SpannableString s = new SpannableString(String.format(Locale.CHINA,
				"【投票】%s", data.getTitle()));
		// The span covers characters 0 to 4, which is the four-character bracketed prefix added by
		// the format string, so only that prefix takes the color.
		s.setSpan(new ForegroundColorSpan(0xff21b2ff), 0, 4,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		titleText.setText(s);

		updateState();

		// A new adapter is built on every call, so the rows never keep options from an earlier
		// item.
		adapter = new VoteOptionAdapter(activity);
		adapter.setData(data.getOptions());
		totalText.setText(String.format(Locale.CHINA, "%d人参与投票",
				data.getTotalVotes()));
		// The list gets a fixed height of one 45.5 dp step per row, so every row fits without
		// scrolling inside the card; three options give three times the pixel value of 45.5 dp.
		optionList.getLayoutParams().height = ViewUtils.dp2px(45.5f)
				* adapter.getCount();
		optionList.setLayoutParams(optionList.getLayoutParams());
		optionList.setAdapter(adapter);
	}

	public View getRootView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_vote_root:
			ToastUtils.showShort("跳转帖子");
			break;
		case R.id.tv_btn:
			// The vote is recorded only on the local item here. updateState then sets finished, so
			// the notified adapter redraws every row as a result bar.
			data.setVoted(true);
			updateState();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (compact) {
			ToastUtils.showShort("跳转帖子");
		} else {
			// select stores the choice in the item, and the redraw compares each row position with
			// getSelectedIndex to choose the highlighted checkbox.
			data.select(position);
			adapter.notifyDataSetChanged();
		}
	}

	class VoteOptionAdapter extends HolderAdapter<VoteItem.VoteOption> {

		private int width;

		public VoteOptionAdapter(Context context) {
			super(context);
			int screenW = context.getResources().getDisplayMetrics().widthPixels;
			// The full bar width is four fifths of the screen width; for example, a 1080 px screen
			// gives 864 px.
			width = (screenW * 4) / 5;
		}

		@Override
		protected Holder createHolder() {
			return new VoteOptionHolder();
		}

		@Override
		public int getCount() {
			// Compact cards always list two rows, no matter how many options the item holds.
			if (compact)
				return 2;

			return super.getCount();
		}

		class VoteOptionHolder implements Holder {

			private TextView titleText;
			private TextView numText;
			private TextView barView;
			private ImageView checkBox;
			private LinearLayout resultLayout;
			private RelativeLayout itemLayout;

			@Override
			public void setItemData(int position) {
				VoteItem.VoteOption option = getItem(position);
				if (finished) {

					resultLayout.setVisibility(View.VISIBLE);
					int total = data.getTotalVotes();
					// no votes yet: show an empty bar instead of NaN
					float rate = total > 0 ? option.getVotes() * 1.0f / total : 0f;
					// The bar width scales with the option's share of votes. For example, 3 of 12
					// votes gives a rate of 0.25, which is a 216 px bar at a width of 864, and the
					// text shows 3 votes and 25.0%.
					barView.getLayoutParams().width = (int) (width * rate);
					numText.setText(String.format(Locale.CHINA, "%d票\t%.1f%%",
							option.getVotes(), rate * 100));
					checkBox.setVisibility(View.INVISIBLE);
				} else {
					resultLayout.setVisibility(View.GONE);
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setImageResource(position == data
							.getSelectedIndex() ? R.drawable.ic_checkbox1_hl
							: R.drawable.ic_checkbox1);
				}

				titleText.setText(option.getText());
			}

			@Override
			public View createItemView(int position) {
				View v = View.inflate(getContext(),
						R.layout.it_topic_voteitem, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						ViewUtils.dp2px(45f));
				v.setLayoutParams(lp);

				// The child views found here are stored in this holder's fields, and setItemData
				// then writes to them.
				titleText = (TextView) v.findViewById(R.id.tv_title);
				numText = (TextView) v.findViewById(R.id.tv_vote_nums);
				barView = (TextView) v.findViewById(R.id.tv_bar);
				checkBox = (ImageView) v.findViewById(R.id.iv_checkbox);
				resultLayout = (LinearLayout) v
						.findViewById(R.id.ll_vote_result);
				itemLayout = (RelativeLayout) v
						.findViewById(R.id.vote_item_layout);

				// Compact rows get a solid background color taken from resources.
				if (compact) {
					itemLayout.setBackgroundColor(getContext().getResources()
							.getColor(R.color.blue_e8));
				}

				return v;
			}

		}

	}
}
