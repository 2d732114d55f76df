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
import com.privara.activity.msg.mi.SelectImageActivity;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Taking part in an activity through the secretary chat: a card pushed through the server (the
 * Getui stand-in hands it to the push receiver, TaskService runs PushMessageHandler) shows in the
 * secretary's room as 我的 → 奖品兑换 → 联系小秘书 opens it; tapping it opens the sign-up form
 * (JoinInfoActivity, sent by LotteryShareScheduler, once per player) or the proof upload
 * (SelectImageActivity, a camera shot sent by ActivityPicUploader and stored by the server).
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
        // the same card twice: the server takes the form only once
        push(13, card);
        push(13, card);
        List<View> cards = cards(openRoom(main), "星海远航公测狂欢", R.id.rl_content);
        assertEquals(2, cards.size());

        Activity form = tap(cards.get(0));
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

        Activity again = tap(cards.get(1));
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
        card.put("gname", "幻境法师");
        card.put("iconUrl", "/img/games/105.png");
        card.put("linkid", "303");
        card.put("atid", 303);
        card.put("gid", 105);
        push(16, card);
        Activity room = openRoom(main);
        assertTrue(AppDriver.visibleTexts(room).contains("幻境法师"));

        Activity select = tap(cards(room, "法师晒图赢大奖", R.id.rl_msg_content).get(0));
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

    /** The operator pushes a secretary card of that type to uid 1; the app takes it in. */
    private static void push(int type, JSONObject card) throws Exception {
        String payload = new JSONObject().put("allUser", true).put("isPush", false).put("type", type)
                .put("content", card.toString()).toString();
        driver.pushToUser1(payload);
        driver.settle(500);
    }

    /** 我的 → 奖品兑换 → 兑换遇到问题？联系小秘书: the secretary's room. */
    private static Activity openRoom(Activity main) throws Exception {
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(500);
        main.findViewById(R.id.mine_rewards_layout).performClick();
        driver.waitForNext(3000).findViewById(R.id.tv_goto_xms).performClick();
        Activity room = driver.waitForNext(3000);
        driver.settle(1000);
        AppDriver.layout(room);
        return room;
    }

    /** The tap targets of the room's rows that show this title, oldest first. */
    private static List<View> cards(Activity room, String title, int cardId) {
        List<View> found = new ArrayList<View>();
        ViewGroup list = (ViewGroup) room.findViewById(R.id.lv_chatcontent);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), title) != null) {
                found.add(list.getChildAt(i).findViewById(cardId));
            }
        }
        return found;
    }

    /** Taps the card; returns the screen it opens. */
    private static Activity tap(View card) throws Exception {
        card.performClick();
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
