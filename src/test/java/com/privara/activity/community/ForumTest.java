package com.privara.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.privara.AppDriver;
import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.contacts.UserInfo;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.module.user.UserCenter;
import com.privara.server.PlaceholderImage;
import com.wellezo.activity.imageselector.ImageSelector;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The forums against the replacement server (stubs/server/privara-data.json: forum 201 holds the
 * pinned rules topic 7001, uid 3's topic 7002 with floors by uids 1 and 4, and uid 1's topic 7003).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h533dp-mdpi")
public class ForumTest {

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
    public void hotForumOpensItsHomeWhereTopicsArePraisedAndTheForumFollowed() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_3).performClick();
        driver.settle(1000);
        main.findViewById(R.id.hot_game_forum_layout).performClick();
        Activity forums = driver.waitForNext(3000);
        driver.settle(1500);
        assertTrue(AppDriver.tapText(forums, "星海远航"));
        Activity home = driver.waitForNext(3000);
        assertTrue(home instanceof CommunityHome);
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("星海远航论坛"));
        assertTrue(texts.toString(), texts.contains("帖子数:" + forum("201").getInt("totalTopicNumber")));
        // the pinned topic first, then the newest, with their authors' names from userinfo
        int rules = texts.indexOf("【公告】星海远航论坛版规");
        int mine = texts.indexOf("分享我的第一艘战舰");
        assertTrue(texts.toString(), rules >= 0 && rules < mine);
        assertEquals(texts.toString(), "演示玩家", texts.get(mine - 2));

        // praise topic 7003 (5 so far): the server keeps the praise, the count goes up once
        praiseCountOf(home, "分享我的第一艘战舰").performClick();
        driver.settle(1500);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("6", praiseCountOf(home, "分享我的第一艘战舰").getText().toString());
        assertTrue(String.valueOf(driver.server().section("likes")).contains("{\"uid\":1,\"tid\":\"7003\""));
        praiseCountOf(home, "分享我的第一艘战舰").performClick();
        driver.settle(1500);
        assertEquals("您已经赞过本帖了", ShadowToast.getTextOfLatestToast());
        assertEquals(6, topic("7003").getInt("watchs"));

        // following is kept on the device: the hot list already stored 星海远航, a game of the
        // user, as followed; unfollow it, then follow it again
        assertTrue(AppDriver.tapText(home, "已关注"));
        assertTrue(AppDriver.tapText(home, "+关注"));
        assertTrue(AppDriver.visibleTexts(home).contains("已关注"));
        assertTrue(new com.privara.tools.cache.ForumDao().isForumLiked("201"));
    }

    @Test
    public void forumFromGameDetailKnowsItsGame() throws Exception {
        // as the game detail's forum link opens it: forum, game title and icon, no topic count
        Activity home = driver.start(new Intent(RuntimeEnvironment.getApplication(), CommunityHome.class)
                .putExtra("fid", "201").putExtra("title", "星海远航").putExtra("icon", "/img/games/101.png"));
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.toString(), texts.contains("星海远航论坛"));
        assertTrue(texts.toString(), texts.contains("分享我的第一艘战舰"));
        // the forum's game, as get_forum_game_list gives it, opens from the forum's icon
        home.findViewById(R.id.community_item_image).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("gid", 0));

        // 精华帖 lists the good topic and not the pinned one, also once pulled to refresh
        home.findViewById(R.id.posts_essence).performClick();
        for (int pull = 0; pull < 2; pull++) {
            AppDriver.layout(home);
            texts = AppDriver.visibleTexts(home);
            assertTrue(texts.toString(), texts.contains("新手舰队怎么搭配？"));
            assertFalse(texts.toString(), texts.contains("【公告】星海远航论坛版规"));
            AppDriver.pull(home.findViewById(R.id.home_page_list), 300);
            driver.settle(1500);
        }
    }

    @Test
    public void postedTopicWithPicturesIsStoredAndListedFirst() throws Exception {
        driver.logIn("13800000001", "123456");
        Activity home = openForum("201", "星海远航");
        ((ViewGroup) home.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        Activity post = driver.waitForNext(2000);
        assertTrue(post instanceof PostTopicActivity);

        // two pictures picked in the image selector
        post.findViewById(R.id.topic_other_btn).performClick();
        ((ViewGroup) post.findViewById(R.id.add_icon_layout)).getChildAt(0).findViewById(R.id.icon_item_pic).performClick();
        Intent selector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageSelector.class.getName(), selector.getComponent().getClassName());
        ArrayList<String> pictures = new ArrayList<String>();
        for (String name : new String[] {"fleet-1.png", "fleet-2.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(PlaceholderImage.png("/img/" + name));
            out.close();
            pictures.add(file.getAbsolutePath());
        }
        shadowOf(post).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", pictures));

        ((EditText) post.findViewById(R.id.edit_post_title)).setText("我的舰队合影");
        ((EditText) post.findViewById(R.id.edit_post_content)).setText("三艘主力舰一起出航");
        ((ViewGroup) post.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        driver.settle(2000);
        assertEquals("帖子发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());

        // the server keeps the topic and both picture files
        JSONObject topic = null;
        JSONArray topics = new JSONArray(String.valueOf(driver.server().section("topics")));
        for (int i = 0; i < topics.length(); i++) {
            if (topics.getJSONObject(i).getString("subject").equals("我的舰队合影")) {
                topic = topics.getJSONObject(i);
            }
        }
        assertNotNull(topic);
        assertEquals(1, topic.getInt("uid"));
        assertEquals("201", topic.getString("fid"));
        assertEquals(2, topic.getJSONArray("pics").length());
        assertTrue(Arrays.equals(PlaceholderImage.png("/img/fleet-2.png"),
                driver.server().uploadedFile(topic.getJSONArray("pics").getString(1))));

        // back on the forum home the list is reloaded: the new topic first after the pinned one
        driver.returnResult(home, post);
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.toString(), texts.indexOf("我的舰队合影") >= 0
                && texts.indexOf("我的舰队合影") < texts.indexOf("分享我的第一艘战舰"));
        // the count it was opened with, one more
        assertTrue(texts.toString(), texts.contains("帖子数:143"));

        // refusals: no title, a filtered word
        ((ViewGroup) home.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        post = driver.waitForNext(2000);
        ((EditText) post.findViewById(R.id.edit_post_content)).setText("没有标题");
        ((ViewGroup) post.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.edit_post_title)).setText("出售外挂");
        ((ViewGroup) post.findViewById(R.id.ll_title_right)).getChildAt(0).performClick();
        driver.settle(1000);
        assertEquals("发帖失败", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertFalse(String.valueOf(driver.server().section("topics")).contains("出售外挂"));
    }

    @Test
    public void topicDetailShowsFloorsAndTakesRepliesCommentsPraiseAndDeletes() throws Exception {
        driver.logIn("13800000001", "123456");
        // as a topic row (or a link to the topic) opens it
        Activity detail = driver.start(new Intent(RuntimeEnvironment.getApplication(), TopicDetail.class)
                .putExtra("tid", "7002"));
        driver.settle(1500);
        assertTrue(AppDriver.visibleTexts(detail).contains("刚入坑，求推荐前期的舰队搭配。"));
        // the floors below the topic
        scrollTo(detail, R.id.community_detail_list, 2);
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.indexOf("先练驱逐舰，速度快。") < texts.indexOf("同问，蹲一个攻略。"));
        assertTrue(texts.toString(), texts.toString().contains("谢谢，我去试试看。"));

        // a reply to the topic becomes its next floor
        ((EditText) detail.findViewById(R.id.topic_et_input)).setText("我也来说两句");
        detail.findViewById(R.id.tv_chat_sendbtn).performClick();
        driver.settle(2000);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        scrollTo(detail, R.id.community_detail_list, 2);
        assertTrue(AppDriver.visibleTexts(detail).contains("我也来说两句"));
        assertTrue(String.valueOf(driver.server().section("floors")).contains(
                "\"tid\":\"7002\",\"floor\":3,\"replier\":1,\"content\":\"我也来说两句\""));

        // a comment under uid 4's floor goes to uid 4
        rowOf(detail, "同问，蹲一个攻略。").findViewById(R.id.btn_comment).performClick();
        ((EditText) detail.findViewById(R.id.topic_et_input)).setText("可以先看新手攻略");
        detail.findViewById(R.id.tv_chat_sendbtn).performClick();
        driver.settle(1500);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(driver.server().section("comments")).contains(
                "\"replyId\":\"R2\",\"uid\":1,\"toUid\":4,\"content\":\"可以先看新手攻略\""));

        // praise, then who praised
        scrollTo(detail, R.id.community_detail_list, 0);
        assertTrue(AppDriver.tapText(detail, "赞"));
        driver.settle(1500);
        assertTrue(AppDriver.visibleTexts(detail).contains("已赞"));
        assertTrue(AppDriver.tapText(detail, "赞过的人"));
        Activity praised = driver.waitForNext(2000);
        assertTrue(praised instanceof PraisedUsers);
        driver.settle(1500);
        assertTrue(AppDriver.visibleTexts(praised).contains("演示玩家"));
        // its search bar filters them by nickname; one found opens their page
        praised.findViewById(R.id.searchbar).performClick();
        View panel = driver.searchPanel();
        ListView found = driver.search(panel, "演示");
        assertTrue(AppDriver.visibleTexts(found).toString(), AppDriver.clickRow(found, "演示玩家"));
        Intent fan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfo.class.getName(), fan.getComponent().getClassName());
        assertEquals(1, fan.getIntExtra("uid", 0));
        driver.search(panel, "飞车");
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_empty).getVisibility());

        // one's own floor can be deleted, others' cannot
        scrollTo(detail, R.id.community_detail_list, 2);
        assertEquals(android.view.View.GONE, rowOf(detail, "同问，蹲一个攻略。").findViewById(R.id.btn_del).getVisibility());
        rowOf(detail, "我也来说两句").findViewById(R.id.btn_del).performClick();
        driver.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn2).performClick();
        driver.settle(1500);
        assertEquals("回复删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(String.valueOf(driver.server().section("floors")).contains("我也来说两句"));
        assertFalse(AppDriver.visibleTexts(detail).contains("我也来说两句"));
    }

    @Test
    public void mineTabListsMyTopicsAndRepliesAndDeletesThem() throws Exception {
        Activity main = driver.toMain();
        driver.logIn("13800000001", "123456");
        main.findViewById(R.id.main_tab_4).performClick();
        driver.settle(500);
        main.findViewById(R.id.mine_topics_layout).performClick();
        Activity mine = driver.waitForNext(3000);
        assertTrue(mine instanceof MyTopics);
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(mine);
        // uid 1's topics with their forums
        assertTrue(texts.toString(), texts.contains("漂移技巧讨论"));
        assertTrue(texts.toString(), texts.contains("极速飞车手"));
        // asked a page at a time, from the first
        List<java.util.Map<String, String>> pages = driver.server().requests("module_forum/topic_list");
        assertEquals("1", pages.get(pages.size() - 1).get("pageIndex"));
        // a tap on the first row's forum strip opens that row's topic
        AppDriver.layout(mine);
        android.widget.ListView topicRows = findList(mine.findViewById(R.id.list_my_topics));
        topicRows.performItemClick(topicRows.getChildAt(1), 1, 1);
        Activity first = driver.waitForNext(2000);
        assertTrue(first instanceof TopicDetail);
        first.finish();

        clickInRowOf(mine, "漂移技巧讨论", R.id.btn_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn2).performClick();
        driver.settle(1500);
        assertFalse(String.valueOf(driver.server().section("topics")).contains("漂移技巧讨论"));
        assertFalse(AppDriver.visibleTexts(mine).contains("漂移技巧讨论"));

        // my replies, each under its topic
        mine.findViewById(R.id.tx_my_replies).performClick();
        driver.settle(1500);
        texts = AppDriver.visibleTexts(mine);
        assertTrue(texts.toString(), texts.contains("收到，遵守版规。"));
        assertTrue(texts.toString(), texts.toString().contains("【公告】星海远航论坛版规"));
        // pulled down to refresh, page one replaces the rows shown: each reply once
        AppDriver.layout(mine);
        int asked = driver.server().requests("module_forum/get_my_reply").size();
        AppDriver.pull(mine.findViewById(R.id.list_my_repiles), 300);
        driver.settle(1500);
        AppDriver.layout(mine);
        texts = AppDriver.visibleTexts(mine);
        assertEquals(asked + 1, driver.server().requests("module_forum/get_my_reply").size());
        assertEquals("1", driver.server().requests("module_forum/get_my_reply").get(asked).get("pageIndex"));
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "收到，遵守版规。"));
        assertEquals(texts.toString(), 1, java.util.Collections.frequency(texts, "先练驱逐舰，速度快。"));
        clickInRowOf(mine, "收到，遵守版规。", R.id.btn_del);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn2).performClick();
        driver.settle(1500);
        assertFalse(String.valueOf(driver.server().section("floors")).contains("收到，遵守版规。"));
        assertFalse(AppDriver.visibleTexts(mine).contains("收到，遵守版规。"));
    }

    @Test
    public void repliesToMeOpenWhatTheyAnswer() throws Exception {
        driver.logIn("13800000001", "123456");
        // the message centre's "@我的" entry opens fragment 21
        Activity atMe = driver.start(new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra("params", "{\"fgid\":21}"));
        driver.settle(1500);
        List<String> texts = AppDriver.visibleTexts(atMe);
        // uid 3's floor on uid 1's topic, and uid 3's comment to uid 1's floor
        assertTrue(texts.toString(), texts.contains("回复我的帖子:恭喜！看起来很帅。"));
        assertTrue(texts.toString(), texts.contains("分享我的第一艘战舰"));
        assertTrue(texts.toString(), texts.contains("回复我的回复:谢谢，我去试试看。"));
        assertTrue(texts.toString(), texts.contains("飞车达人"));

        // a comment opens the floor's comments
        assertTrue(AppDriver.tapText(atMe, "回复我的回复:谢谢，我去试试看。"));
        Activity comments = driver.waitForNext(2000);
        assertTrue(comments instanceof CommentListActivity);
        driver.settle(1500);
        texts = AppDriver.visibleTexts(comments);
        assertTrue(texts.toString(), texts.contains("先练驱逐舰，速度快。"));
        assertTrue(texts.toString(), texts.toString().contains("谢谢，我去试试看。"));

        // a floor opens its topic at that floor
        assertTrue(AppDriver.tapText(atMe, "回复我的帖子:恭喜！看起来很帅。"));
        Activity detail = driver.waitForNext(2000);
        assertTrue(detail instanceof TopicDetail);
        assertEquals("7003", detail.getIntent().getStringExtra("tid"));
    }

    @Test
    public void feedGuessAndVoteCardsShowTheirCountsAndTheGuessOpensItsBet() throws Exception {
        // the app keeps the feed's first page under a fixed key in a folder that outlives the
        // run (Robolectric's /data); drop a page saved by an earlier run so this server's shows
        com.privara.libs.network.CacheUtils.getInstance().deleteFile("rss/GetDetail");
        Activity main = driver.toMain();
        main.findViewById(R.id.main_tab_2).performClick();
        driver.settle(2500);
        android.widget.ListView feed = findList(main.findViewById(R.id.fl_main_content));
        feed.setSelection(feed.getAdapter().getCount() - 1);
        driver.settle(500);
        List<String> texts = AppDriver.visibleTexts(main);
        // the vote: two options with their votes (12 of 16 and 4 of 16)
        assertTrue(texts.toString(), texts.contains("【投票】你最喜欢哪个职业？"));
        assertTrue(texts.toString(), texts.contains("共2个投票选项（投票进行中）"));
        assertTrue(texts.toString(), texts.contains("12票\t75.0%"));
        // the guess: both sides with how many bet how much, and its deadline
        assertTrue(texts.toString(), texts.contains("周末联赛谁能夺冠？"));
        assertTrue(texts.toString(), texts.contains("12人共投注300游币"));
        assertTrue(texts.toString(), texts.contains("8人共投注200游币"));
        assertTrue(texts.toString(), texts.contains("截止：2026-12-20 20:00"));

        assertTrue(AppDriver.tapText(main, "蓝方胜"));
        Activity bet = driver.waitForNext(2000);
        assertTrue(bet instanceof com.privara.activity.community.popup.GuessPopupActivity);
        assertTrue(AppDriver.visibleTexts(bet).contains("蓝方胜"));
        bet.findViewById(R.id.tv_labal3).performClick();
        assertEquals("50", ((EditText) bet.findViewById(R.id.et_input)).getText().toString());
    }

    private static android.widget.ListView findList(android.view.View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view of the id in the list row that shows the text. */
    private static void clickInRowOf(Activity activity, String text, int id) {
        android.view.View row = AppDriver.findText(activity.getWindow().getDecorView(), text);
        while (row.findViewById(id) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(id).performClick();
        driver.settle(300);
    }

    /** Scrolls a pull-to-refresh list so that the row at position (0 the header) is at the top. */
    private static void scrollTo(Activity activity, int listId, int position) {
        ((com.privara.libs.toolkit.pullrefresh.PullToRefreshListView) activity.findViewById(listId))
                .getRefreshableView().setSelection(position);
        driver.settle(200);
    }

    /** The floor row of the topic detail showing the text. */
    private static android.view.View rowOf(Activity detail, String text) {
        android.view.View row = AppDriver.findText(detail.getWindow().getDecorView(), text);
        while (row.getId() != R.id.item) {
            row = (android.view.View) row.getParent();
        }
        return row;
    }

    /** Opens a forum's home with the intent the hot-forum list sends; waits for its topics. */
    private Activity openForum(String fid, String name) throws Exception {
        Activity home = driver.start(new Intent(RuntimeEnvironment.getApplication(), CommunityHome.class)
                .putExtra("fid", fid).putExtra("title", name).putExtra("icon", "")
                .putExtra("topicSum", 142).putExtra("isHot", true));
        driver.settle(1500);
        return home;
    }

    /** The praise count of the topic row showing the subject. */
    private static android.widget.TextView praiseCountOf(Activity home, String subject) {
        android.view.View row = AppDriver.findText(home.getWindow().getDecorView(), subject);
        while (row.getId() != R.id.it_layout) {
            row = (android.view.View) row.getParent();
        }
        return (android.widget.TextView) row.findViewById(R.id.home_page_item_praise_no);
    }

    /** The server's forum of the fid. */
    private static JSONObject forum(String fid) throws Exception {
        JSONArray forums = new JSONArray(String.valueOf(driver.server().section("forums")));
        for (int i = 0; i < forums.length(); i++) {
            if (forums.getJSONObject(i).getString("fid").equals(fid)) {
                return forums.getJSONObject(i);
            }
        }
        return null;
    }

    /** The server's topic of the tid. */
    private static JSONObject topic(String tid) throws Exception {
        JSONArray topics = new JSONArray(String.valueOf(driver.server().section("topics")));
        for (int i = 0; i < topics.length(); i++) {
            if (topics.getJSONObject(i).getString("tid").equals(tid)) {
                return topics.getJSONObject(i);
            }
        }
        return null;
    }
}
