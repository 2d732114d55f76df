/*
 * Lists the user's group chat conversations and keeps their unread and pin state in step with
 * MsgBundleManager. ConversationListController loads the MessageBundle list and calls back
 * onListLoaded or onListEmpty, and MessageListAdapter draws it. Tapping a group opens
 * ChatRoomActivty with request 0x0400, and an OK result triggers a refresh. A long press opens
 * ChatItemMenuDialog for pin, mute or delete, and the right title item marks all conversations
 * read on a background thread. setResult(RESULT_OK) is set whenever unread counts may have
 * changed, so the caller can update its badge.
 */
package com.privara.activity.msg;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privara.R;
import com.privara.base.activity.DataLoadActivity;
import com.privara.module.chat.ConversationListController;
import com.privara.module.chat.MessageListAdapter;
import com.privara.module.chat2.MessageBundle;
import com.privara.module.chat2.MsgBundleManager;
import com.privara.service.service.IMService;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表
 *
 */
public class GroupChatsActivity extends DataLoadActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ConversationListController.ConversationListView {

    /**
     * Holds the MessageBundle rows. The dialog, the click handlers and ClearUnreadTask all read
     * from it.
     */
    private MessageListAdapter chatAdapter = null;

    /**
     * Loads and changes conversations. Its list indices must match chatAdapter positions for
     * indexOf and markRead to work.
     */
    private ConversationListController chatController = null;

    /**
     * Static nested class so the framework can recreate it. It reaches chatAdapter and
     * chatController through the hosting activity.
     */
    @SuppressLint("ValidFragment")
    public static class ChatItemMenuDialog extends DialogFragment {
        /**
         * Reads the host activity's fields from onCreateDialog, so it must be shown from a
         * GroupChatsActivity.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final GroupChatsActivity host = (GroupChatsActivity) getActivity();
            // The row is fixed when the menu opens; each action finds where its conversation
            // stands at the tap, as a new message may reorder the list meanwhile.
            final int position = getArguments().getInt("position");
            // The bundle object is kept so its labels reflect the state when the menu opened, even
            // if the row later moves.
            final MessageBundle bundle = host.chatAdapter.getItem(position);

            final Dialog dialog = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            View rootView = View.inflate(getActivity(),
                    R.layout.dg_bundles_list, null);
            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_msgdialog_title);
            TextView tvGotop = (TextView) rootView.findViewById(R.id.tv_msgdialog_gotop);
            TextView tvNotify = (TextView) rootView.findViewById(R.id.tv_msgdialog_nonotification);
            TextView tvDelete = (TextView) rootView
                    .findViewById(R.id.tv_msgdialog_delete);

            tvTitle.setText(bundle.getTitle());

            // A topOrder above zero is the pinned state, so the item offers to unpin, matching the
            // chat room menu.
            if (bundle.getTopOrder() > 0) {
                tvGotop.setText(R.string.popmenu_cancel_gotop);
            } else {
                tvGotop.setText(R.string.popmenu_gotop);
            }

            if (bundle.isNotifyEnabled()) {
                tvNotify.setText(R.string.popmenu_nonotification);
            } else {
                tvNotify.setText(R.string.popmenu_notification);
            }

            tvGotop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.chatController.toggleTop(host.chatController.indexOf(bundle));
                    dialog.dismiss();
                }
            });

            tvNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.chatController.toggleMute(host.chatController.indexOf(bundle));
                    dialog.dismiss();
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.chatController.deleteConversation(host.chatController.indexOf(bundle));
                    dialog.dismiss();
                }
            });

            // The dialog is two thirds of the screen width. For example, a 1080-pixel screen gives
            // a 720-pixel dialog, with height set by its content.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int spaceEdge = dm.widthPixels * 2 / 3;

            dialog.setContentView(rootView, new ViewGroup.LayoutParams(spaceEdge, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }

    /**
     * Passes the position through fragment arguments so the dialog can read it again after it is
     * recreated.
     */
    private void showItemMenu(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment dialog = new ChatItemMenuDialog();
        Bundle args = new Bundle();
        args.putInt("position", position);
        dialog.setArguments(args);
        dialog.show(ft, "dialog");
    }

    @Override
    public void onListEmpty() {
        // An empty callback shows the empty view only if the adapter has no rows, so an old list
        // is not blanked.
        if (chatAdapter.getCount() == 0) {
            showEmpty();
        }
    }

    @Override
    public void onListLoaded(List<MessageBundle> list) {
        chatAdapter.setData(list);

        // The group unread total is compared with the value held since onCreate or the last load.
        // A change marks the result OK so the opener refreshes its badge.
        int count = MsgBundleManager.getInstance().getGroupUnreadCount();
        if (unreadCount != count) {
            unreadCount = count;
            setResult(RESULT_OK);
        }
    }

    /**
     * Posted from ClearUnreadTask so the list redraws on the UI thread after rows are marked read.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            chatAdapter.notifyDataSetChanged();
        }

    };

    private class ClearUnreadTask implements Runnable {
        private final List<MessageBundle> bundles = new ArrayList<MessageBundle>();

        /**
         * Takes a copy of the adapter rows in the constructor, which runs on the UI thread before
         * the worker starts. The worker then never reads the adapter.
         */
        ClearUnreadTask() {
            for (int i = 0; i < chatAdapter.getCount(); i++) {
                bundles.add(chatAdapter.getItem(i));
            }
        }

        @Override
        public void run() {
            if (bundles.size() > 0) {
                MsgBundleManager instance = MsgBundleManager.getInstance();
                for (MessageBundle bundle : bundles) {
                    // Only bundles with unread messages are written. If the snapshot is empty, the
                    // list is not refreshed.
                    if (bundle.getUnreadCount() > 0) {
                        instance.markBundleRead(bundle);
                    }
                }
                runOnUiThread(refreshRunnable);
            }
        }
    }

    @Override
    public void onRightItemClick(int position) {
        // The result is set before the background work finishes, so it is already OK even if the
        // user leaves at once.
        setResult(RESULT_OK);
        new Thread(new ClearUnreadTask()).start();
    }

    /**
     * Baseline for the comparison in onListLoaded. onCreate sets it after the first refresh is
     * requested.
     */
    private int unreadCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // 0x0400 is the request code every ChatRoomActivty start method uses.
            if (0x0400 == requestCode) {
                chatController.refresh();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_public_list);
        showSearchText("我的聊天室");
        showLeftItem(R.string.mark_read);

        ListView lstChats = (ListView) findViewById(R.id.lv_chatlist);
        lstChats.setOnItemClickListener(this);
        lstChats.setOnItemLongClickListener(this);
        chatAdapter = new MessageListAdapter(this);
        lstChats.setAdapter(chatAdapter);

        // The numeric argument 2 is passed to ConversationListController as given. This activity
        // is the listener for the list callbacks.
        chatController = new ConversationListController(this, 2);
        chatController.setListener(this);
        chatController.refresh();

        // Read right after refresh() is called. If the load finishes before this line, the
        // baseline already reflects that load.
        unreadCount = MsgBundleManager.getInstance().getGroupUnreadCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the controller after the base class is destroyed, so it stops calling back into
        // this activity.
        chatController.unregister();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageBundle element = chatAdapter.getItem(position);
        // Only group rows open a chat. Taps on rows of any other type are ignored.
        switch (element.getType()) {
            case MsgBundleManager.TYPE_GROUP:
                // Unread rows are marked read before the chat opens, and the result is set OK
                // because the unread total changed.
                if (element.getUnreadCount() > 0) {
                    setResult(RESULT_OK);
                    chatController.markRead(position);
                }
                ChatRoomActivty.startGroupChat(this, element.getGroupId(), element.getContact(), element.getTitle());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        showItemMenu(position);
        // Returning true consumes the long press, so onItemClick does not also run for the same
        // touch.
        return true;
    }

    @Override
    protected void onPause() {
        // The static IMService flag is false whenever this screen is paused, and set back to true
        // in onResume.
        IMService.useBroadcastNotify = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        IMService.useBroadcastNotify = true;
        if (null != chatAdapter) {
            // Redraws rows on return, since other screens may have changed bundle state in place
            // without a full reload.
            chatAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

}
