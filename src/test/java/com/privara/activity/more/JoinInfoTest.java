package com.privara.activity.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.msg.ChatLinkHandler;
import com.privara.activity.msg.mi.SelectImageActivity;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.conversation.ConversationCache;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.module.chat2.PushMessageHandler;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Taking part in an activity through the secretary chat: a pushed card (PushMessageHandler, as the
 * push receiver hands it on) in the secretary's conversation, shown by the chat's own adapter
 * (ChatLinkHandler, as the chat room binds it), opens the sign-up form (JoinInfoActivity, sent by
 * LotteryShareScheduler, once per player) or the proof upload (SelectImageActivity, a camera shot
 * sent by ActivityPicUploader and stored by the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class JoinInfoTest {

    private static AppDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    @Test
    public void aSignUpCardOpensTheFormWhichTheServerTakesOnce() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        JSONObject card = new JSONObject();
        card.put("title", "星海远航公测狂欢");
        card.put("img", "/img/activities/301.png");
        card.put("msg", "填写信息领取实物奖励");
        card.put("qq_1", "QQ号");
        card.put("phone_2", "手机号");
        card.put("act_hidden", "301");
        card.put("_ctl_status", 0);

        Activity form = openCard(main, push(13, card), R.id.rl_content);
        assertTrue(form instanceof JoinInfoActivity);
        List<String> texts = AppDriver.visibleTexts(form);
        assertTrue(texts.toString(), texts.contains("QQ号") && texts.contains("手机号") && texts.contains("提交"));
        fill(form, "10001", "13800000001");
        form.findViewById(R.id.info_submit_btn).performClick();
        driver.settle(1000);
        assertTrue(form.isFinishing());
        JSONArray sent = (JSONArray) driver.server().section("lotteryInfos");
        assertEquals(1, sent.length());
        assertEquals("10001", sent.getJSONObject(0).getString("qq_1"));
        assertEquals("13800000001", sent.getJSONObject(0).getString("phone_2"));
        assertEquals("301", sent.getJSONObject(0).getString("act_hidden"));
        assertEquals("1", sent.getJSONObject(0).getString("uid"));

        // the same card pushed again: the server takes the form only once
        Activity again = openCard(main, push(13, card), R.id.rl_content);
        fill(again, "10002", "13800000001");
        again.findViewById(R.id.info_submit_btn).performClick();
        driver.settle(1000);
        assertTrue(ShadowToast.showedToast("不能重复提交了！"));
        assertEquals(1, ((JSONArray) driver.server().section("lotteryInfos")).length());
    }

    @Test
    public void aProofCardTakesACameraShotWhichTheServerStores() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        JSONObject card = new JSONObject();
        card.put("linktype", 23);
        card.put("title", "法师晒图赢大奖");
        card.put("imgUrl", "/img/activities/303.png");
        card.put("atid", 303);
        card.put("gid", 105);

        Activity select = openCard(main, push(16, card), R.id.rl_msg_content);
        assertTrue(select instanceof SelectImageActivity);
        // nothing chosen yet: nothing is sent
        select.findViewById(R.id.tv_submit_btn).performClick();
        driver.settle(100);
        assertTrue(ShadowToast.showedToast("请先添加图片"));

        // the add tile → 拍照; the camera writes its picture where it is told (the device's media
        // store names the file it is handed, as for an app of target SDK 23)
        org.robolectric.Robolectric.setupContentProvider(MediaScan.class, "media");
        ViewGroup tiles = (ViewGroup) select.findViewById(R.id.add_icon_layout);
        tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.icon_item_pic).performClick();
        driver.settle(300);
        android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the picker opens", picker);
        View camera = picker.getContentView().findViewById(R.id.tv_from_camera);
        camera.performClick();
        Intent capture = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3A6EA5);
        FileOutputStream out = new FileOutputStream(shot);
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(select).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(2, tiles.getChildCount());

        select.findViewById(R.id.tv_submit_btn).performClick();
        driver.settle(1500);
        JSONArray uploads = (JSONArray) driver.server().section("activityUploads");
        assertEquals(1, uploads.length());
        JSONObject upload = uploads.getJSONObject(0);
        assertEquals(303, upload.getInt("activityId"));
        assertEquals(1, upload.getInt("uid"));
        assertEquals("法师晒图赢大奖", upload.getString("activityDesc"));
        byte[] stored = driver.server().uploadedFile(upload.getJSONArray("files").getString(0));
        assertNotNull(stored);
        // a JPEG (the compressed copy of the shot)
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{stored[0], stored[1]});
        assertTrue(select.isFinishing());
    }

    /** The device's media store as far as a camera intent needs it: a scanned file keeps its file URI. */
    public static class MediaScan extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** A secretary push of that type carrying the card, as the push receiver hands it on. */
    private static ChatMessage push(int type, JSONObject card) throws Exception {
        JSONObject push = new JSONObject();
        push.put("allUser", true);
        push.put("isPush", false);
        push.put("type", type);
        push.put("content", card.toString());
        PushMessageHandler.handlePush(push.toString(), true);
        List<ChatMessage> messages = secretary().getMessages();
        return messages.get(messages.size() - 1);
    }

    private static Conversation secretary() {
        return ConversationCache.getInstance().getConversation("yxdadmin1", UserCenter.getCurrentUid());
    }

    /** Shows the message as the chat room's adapter does and taps its card; returns the screen it opens. */
    private Activity openCard(Activity host, ChatMessage message, int cardId) throws Exception {
        assertTrue(message.getBody() instanceof CommandBody);
        ChatLinkHandler adapter = new ChatLinkHandler(host);
        adapter.setCallback(secretary());
        adapter.setData(secretary().getMessages());
        ListView list = new ListView(host);
        int position = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == message) {
                position = i;
            }
        }
        View row = adapter.getView(position, null, list);
        row.findViewById(cardId).performClick();
        Activity opened = driver.waitForNext(3000);
        driver.settle(500);
        return opened;
    }

    /** Types the values into the form's fields, in order. */
    private static void fill(Activity form, String... values) {
        ListView fields = (ListView) form.findViewById(R.id.join_info_lv);
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i).findViewById(R.id.join_activity_edittext)).setText(values[i]);
        }
    }
}
