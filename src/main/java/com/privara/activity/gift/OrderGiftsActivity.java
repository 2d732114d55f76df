/*
 * Lists the current user's reserved gifts and lets several be deleted at once. onCreate builds two
 * schedulers, loads the list through one of them and hands the result to OrderGiftAdapter. The
 * right item toggles selection mode; in that mode item clicks check rows, and a second right-item
 * click sends the checked codes to the delete scheduler. Outside selection mode a click opens gift
 * detail or the game's gift list, and coming back from detail triggers a reload in onResume.
 */
package com.privara.activity.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.fragment.recommend.giftactivity.detail.GiftDetail;
import com.privara.game.state.Choice;
import com.privara.libs.toolkit.pullrefresh.widget.CompatibleListView;
import com.privara.module.gift.GiftReserveScheduler;
import com.privara.module.gift.MyReserveScheduler;
import com.privara.module.user.UserCenter;
import com.privara.tools.Analytics;
import com.privara.tools.ToastUtils;

import java.util.List;

/**
 * 预约礼包列表
 * 
 */
public class OrderGiftsActivity extends DataLoadActivity implements AdapterView.OnItemClickListener {

    private OrderGiftAdapter adapter = null;
    /**
     * Set to the current uid in onCreate and passed to both the list load and the delete request;
     * -1 until then.
     */
    private int giftType = -1;
    private MyReserveScheduler listRequest = null;
    private GiftReserveScheduler deleteRequest = null;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OrderGiftsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Set only when gift detail is opened, so onResume reloads just once after returning from it.
     */
    private boolean returningFromDetail;

    /**
     * The loading indicator started here is hidden by either callback of deleteRequest.
     */
    private void submitDelete(String code) {
        showLoading();
        deleteRequest.deleteReserve(giftType, code);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_game_gifts);

        CompatibleListView lvList = (CompatibleListView) findViewById(R.id.lv_list);
        lvList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        lvList.setOnItemClickListener(this);
        adapter = new OrderGiftAdapter(this);
        lvList.setAdapter(adapter);
        showSearchText("预约礼包");
        addRightText("编辑");

        giftType = UserCenter.getCurrentUid();
        
        // Both schedulers must exist before loadMyReserves runs, since its callbacks and later
        // deletes go through these fields.
        initListRequest();
        initDeleteRequest();

        listRequest.loadMyReserves(giftType);
        showLoading();
    }
    
    private void initListRequest() {
        listRequest = new MyReserveScheduler() {

            @Override
            protected void onFailed(int method, String message) {
                hideLoading();
                showEmptyView();
            }

            @Override
            protected void onSuccess(List<Choice> choices, boolean hasMore, boolean fromCache) {
                hideLoading();
                // Replaces the adapter's rows with the loaded list.
                adapter.setData(choices);
            }
        };
    }
    
    private void initDeleteRequest() {
        deleteRequest = new GiftReserveScheduler() {

            @Override
            protected void onFailed(int errorCode, String errorText) {
                // On failure selection mode and the checked rows stay as they were, so the delete
                // can be tried again.
                hideLoading();
                ToastUtils.showShort(errorText);
            }

            @Override
            protected void onSuccess() {
                hideLoading();
                // After deleting, edit mode ends and the checked rows are removed locally rather
                // than reloaded; an empty list then shows the empty view.
                clearRightItems();
                addRightText("编辑");
                adapter.setSelectionMode(false);
                adapter.removeCheckedItems();
                if (adapter.getCount() == 0) {
                    showEmptyView();
                }
            }
        };
    }

    @Override
    public void onRightItemClick(int item) {
        // In selection mode the checked rows' codes are joined with commas, so codes a and b build
        // a,b, and the trailing comma is dropped before sending a,b. With nothing checked the
        // click just leaves selection mode and restores 编辑.
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(true);
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.isChecked(i)) {
                    Choice choice = adapter.getItem(i);
                    code.append(choice.getCode()).append(",");
                }
            }

            if (code.length() > 0) {
                code.deleteCharAt(code.length() - 1);
                submitDelete(code.toString());
            } else {
                clearRightItems();
                addRightText("编辑");
                adapter.setSelectionMode(false);
            }
        } else {
            clearRightItems();
            addRightText("取消编辑");
            adapter.setSelectionMode(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.isSelectionMode()) {
            adapter.toggleChecked(position);
            boolean isEdited = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.isChecked(i)) {
                    isEdited = true;
                    break;
                }
            }
            // After toggling, the right item becomes 删除预约 if any row is checked and 取消编辑
            // otherwise, matching what the next onRightItemClick will do.
            clearRightItems();
            if (isEdited) {
                addRightText("删除预约");
            } else {
                addRightText("取消编辑");
            }
        } else {
            Choice choice = adapter.getItem(position);
            if (choice != null) {
                // A selected choice with a label opens gift detail by that label; anything else
                // opens the game's gift list by code and title. The analytics event is sent in
                // both cases.
                if (choice.isSelected() && !TextUtils.isEmpty(choice.getLabel())) {
                    // 标记从礼包详情返回，onResume时重新加载
                    returningFromDetail = true;
                    GiftDetail.startByid(this,choice.getLabel());
                } else {
                    GameGiftsActivity.start(this, choice.getCode(), choice.getTitle());
                }
                Analytics.trackEventWithAttribute(this,"giftClickEvent","礼包+ID",choice.getTitle());
            }
        }

    }

    @Override
    protected void onResume() {
        // 从礼包详情页面回来时，重新请求数据
        if (returningFromDetail) {
            // Clearing first keeps old rows from showing while the reload runs; the flag is reset
            // so later resumes do not reload.
            adapter.clear();

            listRequest.loadMyReserves(giftType);
            showLoading();

            returningFromDetail = false;
        }
        super.onResume();
    }

}
