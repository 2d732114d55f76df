/*
 * Tests the game comment screens logged in as user 1, with one server for the whole class whose
 * stored comments, scores and praises carry over from test to test. Each test reaches the comment
 * list through openComments, then checks a posted score, a reply, a praise or a refusal both on
 * screen and in the server's gameComments and gameScores sections. rowOf locates a comment's row
 * by its text, last reads the newest stored item, and comment finds an item by its cid. The before
 * hook logs in and the after hook logs out and closes every page.
 */
package com.privara.activity.games.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.module.user.UserCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Rating, commenting, replying and praising on a game against the replacement server (values
 * from stubs/server/privara-data.json), from the game detail's comment entry as the logged-in
 * user 1: a score with a comment is stored and listed first; a reply shows under its comment; a
 * comment is praised once; a blocked word or an empty reply is refused before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class GameCommentTest {

    private static AppDriver driver;
    private Activity detail;

    @BeforeClass
    public static void startServer() throws Exception {
        driver = AppDriver.withServer();
    }

    @AfterClass
    public static void stopServer() {
        driver.stop();
    }

    @Before
    public void logIn() throws Exception {
        // Every test acts as user 1, whose uid the assertions read back from the stored items.
        driver.logIn("13800000001", "123456");
    }

    @After
    public void finish() {
        if (UserCenter.getInstance().isLoggedIn()) {
            UserCenter.getInstance().logout();
        }
        driver.finishAll();
    }

    /** The comments of a game, opened from its detail page's 评论 entry. */
    private Activity openComments(int gid) throws Exception {
        detail = driver.start(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class)
                .putExtra("gid", gid).putExtra("entry", 8));
        driver.settle(2000);
        detail.findViewById(R.id.game_comment).performClick();
        Activity comments = driver.next();
        assertTrue(comments instanceof GameComentActivity);
        driver.settle(300);
        // Layout gives the comment list its child views, which rowOf and the text checks read.
        AppDriver.layout(comments);
        return comments;
    }

    @Test
    public void aScoreWithACommentIsStoredAndListedFirst() throws Exception {
        Activity comments = openComments(102);
        assertTrue(AppDriver.visibleTexts(comments).contains("塔防老玩家表示很耐玩"));

        AppDriver.clickTitleRight(comments, 0);
        Activity post = driver.next();
        assertTrue(post instanceof CommentDetailActivity);
        ((RatingBar) post.findViewById(R.id.game_content_ratingbar)).setRating(4);
        ((EditText) post.findViewById(R.id.et_input)).setText("新赛季的攻城车太强了");
        // Rating and text are set before the title bar's right button sends them. The page
        // finishing is how the test knows the post was accepted.
        AppDriver.clickTitleRight(post, 0);
        driver.settle(1500);
        assertTrue(post.isFinishing());
        assertEquals("评分成功！", ShadowToast.getTextOfLatestToast());

        // The stored comment and score are the last items of their sections. A rating of 4 comes
        // back as 4.0 and is compared within 0.001.
        JSONObject stored = last("gameComments");
        assertEquals(102, stored.getInt("gid"));
        assertEquals(1, stored.getInt("uid"));
        assertEquals("新赛季的攻城车太强了", stored.getString("content"));
        JSONObject score = last("gameScores");
        assertEquals(102, score.getInt("gid"));
        assertEquals(4.0, score.getDouble("score"), 0.001);

        // The posting page's result is handed back to the comment list, which after settling and
        // layout shows the new comment above the older one.
        driver.returnResult(comments, post);
        driver.settle(1500);
        AppDriver.layout(comments);
        List<String> texts = AppDriver.visibleTexts(comments);
        assertTrue(texts.toString(), texts.indexOf("新赛季的攻城车太强了") >= 0
                && texts.indexOf("新赛季的攻城车太强了") < texts.indexOf("塔防老玩家表示很耐玩"));
        assertTrue(texts.toString(), texts.contains("演示玩家"));
    }

    @Test
    public void aReplyShowsUnderItsComment() throws Exception {
        Activity comments = openComments(101);
        // the game's name in the title bar; two comments and one reply; the score as the server gives it
        assertEquals("星海远航", ((android.widget.TextView) comments.findViewById(R.id.rl_title)
                .findViewById(R.id.tv_title)).getText().toString());
        List<String> header = AppDriver.visibleTexts(comments);
        assertTrue(header.toString(), header.contains("3次点评") && header.contains("8.6分"));
        ListView list = (ListView) comments.findViewById(R.id.game_content_commentlist);
        // The index that rowOf finds is used both to take the child view and as the position
        // clicked.
        int row = rowOf(comments, list, "画面很棒，舰队对战很爽！");
        list.performItemClick(list.getChildAt(row), row, 0);
        Activity replies = driver.next();
        assertTrue(replies instanceof CommentReplyActivity);
        driver.settle(1000);
        AppDriver.layout(replies);
        assertTrue(AppDriver.visibleTexts(replies).contains("感谢支持，新版本即将上线"));

        ((EditText) replies.findViewById(R.id.comment_detail_input_edittext)).setText("期待新星域");
        replies.findViewById(R.id.comment_detail_input_submit).performClick();
        driver.settle(1500);
        assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
        AppDriver.layout(replies);
        List<String> texts = AppDriver.visibleTexts(replies);
        assertTrue(texts.toString(), texts.contains("期待新星域"));
        // One reply was there already, so one more makes 用户评论(2), and the second reply below makes
        // 用户评论(3).
        assertTrue(texts.toString(), texts.contains("用户评论(2)"));

        JSONObject stored = last("gameComments");
        // Parent 1 ties the reply to the tapped comment, so that comment has cid 1.
        assertEquals(1, stored.getInt("parent"));
        assertEquals("期待新星域", stored.getString("content"));

        // a second reply on the same screen is sent too
        ((EditText) replies.findViewById(R.id.comment_detail_input_edittext)).setText("舰队编成也很好玩");
        replies.findViewById(R.id.comment_detail_input_submit).performClick();
        driver.settle(1500);
        stored = last("gameComments");
        assertEquals(1, stored.getInt("parent"));
        assertEquals("舰队编成也很好玩", stored.getString("content"));
        AppDriver.layout(replies);
        texts = AppDriver.visibleTexts(replies);
        assertTrue(texts.toString(), texts.contains("舰队编成也很好玩") && texts.contains("期待新星域"));
        assertTrue(texts.toString(), texts.contains("用户评论(3)"));
    }

    @Test
    public void aCommentIsPraisedOnce() throws Exception {
        Activity comments = openComments(101);
        ListView list = (ListView) comments.findViewById(R.id.game_content_commentlist);
        // The praise button sits inside the row, so it is clicked on the row's child view rather
        // than through an item click.
        View row = list.getChildAt(rowOf(comments, list, "欢迎大家在这里反馈问题"));
        row.findViewById(R.id.comment_list_item_ope_up_layout).performClick();
        driver.settle(1000);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        AppDriver.layout(comments);
        // The row is looked up again after layout, because the list can rebind its children and
        // the old view may no longer show this comment.
        row = list.getChildAt(rowOf(comments, list, "欢迎大家在这里反馈问题"));
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.comment_list_item_ope_up_num)).getText().toString());
        // Comment 3 is the one showing 欢迎大家在这里反馈问题. Its up array must now name user 1, found here
        // by a text match on the array.
        assertTrue(comment(3).getJSONArray("up").toString().contains("1"));

        row.findViewById(R.id.comment_list_item_ope_up_layout).performClick();
        driver.settle(500);
        assertEquals("您已顶过该评论，不可重复操作", ShadowToast.getTextOfLatestToast());
        // The refused second praise leaves exactly one entry in up.
        assertEquals(1, comment(3).getJSONArray("up").length());
    }

    @Test
    public void aBlockedWordOrAnEmptyReplyIsRefused() throws Exception {
        Activity comments = openComments(101);
        // Counted before any attempt, so the end of the test can show that nothing was stored.
        int before = ((JSONArray) driver.server().section("gameComments")).length();

        AppDriver.clickTitleRight(comments, 0);
        Activity post = driver.next();
        ((RatingBar) post.findViewById(R.id.game_content_ratingbar)).setRating(5);
        // 外挂 is one of the words the server gives (words)
        ((EditText) post.findViewById(R.id.et_input)).setText("哪里有外挂");
        AppDriver.clickTitleRight(post, 0);
        driver.settle(500);
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        // A refused post keeps its page open, unlike the accepted post in the first test.
        assertFalse(post.isFinishing());

        ListView list = (ListView) comments.findViewById(R.id.game_content_commentlist);
        int row = rowOf(comments, list, "画面很棒，舰队对战很爽！");
        list.performItemClick(list.getChildAt(row), row, 0);
        Activity replies = driver.next();
        driver.settle(500);
        // Submits with the reply field left empty.
        replies.findViewById(R.id.comment_detail_input_submit).performClick();
        driver.settle(300);
        assertEquals("请输入您要回复的内容", ShadowToast.getTextOfLatestToast());

        // nothing reached the server: no comment, reply or score
        assertEquals(before, ((JSONArray) driver.server().section("gameComments")).length());
        // Scores are checked by a text match for gid 101 in the section's JSON, because the
        // refused post carried a rating of 5 for that game. The first test scores only game 102.
        assertFalse(((JSONArray) driver.server().section("gameScores")).toString().contains("\"gid\":101"));
    }

    /** The list position of the row that shows the text (the game header is position 0). */
    private static int rowOf(Activity screen, ListView list, String text) {
        // Layout runs first so the list has children. The child index equals the list position
        // only while the list shows its first position at the top.
        AppDriver.layout(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            android.widget.TextView content = (android.widget.TextView) child.findViewById(R.id.comment_list_item_content);
            // Rows without a content view are skipped by the null check.
            if (content != null && text.equals(content.getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static JSONObject last(String list) throws Exception {
        JSONArray items = ((JSONArray) driver.server().section(list));
        // An empty section fails with its name rather than with an index error.
        assertTrue(list + " is empty", items.length() > 0);
        // Callers read the item they just stored as the last one of its section.
        return items.getJSONObject(items.length() - 1);
    }

    private static JSONObject comment(int cid) throws Exception {
        JSONArray items = ((JSONArray) driver.server().section("gameComments"));
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("cid") == cid) {
                return items.getJSONObject(i);
            }
        }
        // assertNotNull with null always fails, so a missing cid ends the test with this message
        // and the return below is never reached.
        assertNotNull("no comment " + cid, null);
        return null;
    }
}
