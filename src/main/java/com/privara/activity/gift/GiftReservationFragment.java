/*
 * Shows the current user's gift reservations in a list and lets them be checked and deleted
 * together. onActivityCreated builds the adapter and list loader, and for a logged-in user starts
 * the load and creates the delete loader. The loaders' callbacks fill the adapter or trim its
 * checked rows. The right title item and row taps move the list in and out of selection mode, and
 * menuText always mirrors the right item's current label so the host can read it.
 */
package com.privara.activity.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privara.R;
import com.privara.base.fragment.LoadingFragment;
import com.privara.fragment.benefits.WelfareDetail;
import com.privara.game.state.Attachment;
import com.privara.game.state.Choice;
import com.privara.game.state.GameRecord;
import com.privara.game.state.PointsInfo;
import com.privara.game.state.TransferState;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.module.game2.GameManager;
import com.privara.module.gift.GiftReserveScheduler;
import com.privara.module.gift.MyReserveScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.ToastUtils;

import java.util.List;

public class GiftReservationFragment extends LoadingFragment implements AdapterView.OnItemClickListener {
	private View rootView;// 视图
	private OrderGiftAdapter adapter = null;
	private int userId = -1;
	/**
	 * Created for every user in onActivityCreated; deleteLoader is created only when logged in and
	 * stays null otherwise.
	 */
	private MyReserveScheduler listLoader = null;
	private GiftReserveScheduler deleteLoader = null;
	/**
	 * When true, the next onResume clears the adapter and reloads once, then resets it.
	 */
	private boolean needRefresh = false;
	/**
	 * Null until the right item is first relabelled.
	 */
	private String menuText = null;

	/**
	 * Both callbacks call onRetry first; success replaces the adapter data with the whole result
	 * list, ignoring hasMore and fromCache.
	 */
	private void initListLoader() {
		this.listLoader = new MyReserveScheduler() {
			@Override
			protected void onSuccess(List<Choice> result, boolean hasMore, boolean fromCache) {
				onRetry();
				adapter.setData(result);
			}

			@Override
			protected void onFailed(int errorCode, String msg) {
				onRetry();
				showLoading();
			}
		};
	}

	/**
	 * Starts GiftListHosts with the int extra "position" set to 2.
	 */
	public static void launch(Activity context) {
        Intent intent = new Intent(context,GiftListHosts.class);
        intent.putExtra("position", 2);
        context.startActivity(intent);
    }
	/**
	 * On success the right item returns to the edit label and selection mode ends; checked rows
	 * are removed locally rather than reloaded, and showLoading runs if none remain. On failure
	 * the server message is toasted and checked rows stay.
	 */
	private void initDeleteLoader() {
		this.deleteLoader = new GiftReserveScheduler() {
			@Override
			protected void onSuccess() {
				onRetry();
				clearRightItems();
				addRightText("编辑");
				menuText = "编辑";
				adapter.setSelectionMode(false);
				adapter.removeCheckedItems();
				if ( adapter.getCount() == 0 )
					showLoading();
			}

			@Override
			protected void onFailed(int errorCode, String msg) {
				onRetry();
				ToastUtils.showShort(msg);
			}
		};
	}

	/**
	 * ids is a comma-separated list of item codes, for example "7,9".
	 */
	private void deleteSelected(String ids) {
		showEmpty();
		deleteLoader.deleteReserve(userId, ids);
	}

	/**
	 * The adapter is cleared before the request so old rows are gone while the reload runs; this
	 * happens before super.onResume.
	 */
	@Override
	public void onResume() {
		if (needRefresh) {
			adapter.clear();
			listLoader.loadMyReserves(userId);
			showEmpty();
			needRefresh = false;
		}
		super.onResume();
	}
	@Override
	public View createContentView(LayoutInflater inflater) {
		// Kept so onActivityCreated can find the list inside it.
		rootView = inflater.inflate(R.layout.at_game_gifts, null);
		return rootView;
	}

	public String getMenuText() {
		return this.menuText;
	}

	/**
	 * Switches only the adapter's mode; neither the right item nor menuText changes.
	 */
	public void setEditMode(boolean editMode) {
		adapter.setSelectionMode(editMode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created only here, so onResume, setEditMode and clicks depend on this
		// having run.
		CompatibleListView listView = (CompatibleListView) rootView.findViewById(R.id.lv_list);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		listView.setOnItemClickListener(this);
		// Read once; reloads in onResume reuse this uid.
		userId = UserCenter.getCurrentUid();
		this.initListLoader();
		adapter = new OrderGiftAdapter(getActivity());
		listView.setAdapter(adapter);
		if (UserCenter.getInstance().isLoggedIn()) {
			showEmpty();
			listLoader.loadMyReserves(userId);
			this.initDeleteLoader();
		} else {
			// A logged-out user gets no request; showLoading and hideLoading are called back to
			// back.
			showLoading();
			hideLoading();
		}
	}

	/*
	 * 标题栏 执行选择模式
	 */
	@Override
	public void onRightItemClick(int actionId) {
		// In selection mode a tap deletes the checked rows, or leaves selection mode if none are
		// checked; otherwise it enters selection mode and relabels the item.
		if ( adapter.isSelectionMode() ) {
			adapter.setSelectionMode(true);
			// Each checked code gets a trailing comma and the last one is removed. For example,
			// checked rows with codes 7 and 9 give "7,9".
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.isChecked(i)) {
					ids.append(adapter.getItem(i).getCode());
					ids.append(",");
				}
			}
			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
				deleteSelected(ids.toString());
			} else {
				clearRightItems();
				addRightText("编辑");
				menuText = "编辑";
				adapter.setSelectionMode(false);
			}
		} else {// 切换删除模式
			clearRightItems();
			addRightText("取消编辑");
			menuText = "取消编辑";
			adapter.setSelectionMode(true);
		}
	}

	/*
	 * 选中删除框
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In selection mode a tap toggles the row. The right item then shows the delete label if
		// any row is checked, or the cancel label if none is.
		if (adapter.isSelectionMode()) {
			adapter.toggleChecked(position);
			boolean select = false;
			for (int i = 0; i < adapter.getCount(); ++i) {
				if (adapter.isChecked(i)) {
					select = true;
					break;
				}
			}
			clearRightItems();
			if (select) {
				addRightText("删除预约");
				menuText = "删除预约";
			} else {
				addRightText("取消编辑");
				menuText = "取消编辑";
			}
		} else {// 进入礼包详情页
			// Builds a GameRecord whose attachment, transfer state and points info all carry the
			// item's code, stores it as GameManager's current game, then opens WelfareDetail with
			// that code.
			Choice item = adapter.getItem(position);
			GameRecord gr = new GameRecord();
			Attachment attachment = new Attachment();
			attachment.setType(item.getCode());
			attachment.setLabel(item.getSubtitle());
			attachment.setPath(item.getTitle());
			TransferState activityInfo = new TransferState();
			activityInfo.setStatus(item.getCode());
			PointsInfo giftInfo = new PointsInfo();
			giftInfo.setCoins(item.getCode());
			gr.setGameInfo(attachment);
			gr.setGiftInfo(giftInfo);
			gr.setActivityInfo(activityInfo);
			GameManager.getInstance().setCurrentGame(gr);
			WelfareDetail.start(getActivity(), item.getCode());
		}
	}

}
