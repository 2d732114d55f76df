/*
 * Requests pages of recommendation feed items and hands the parsed list to the list scheduler.
 * requestDetail records the page number and refresh flag in public fields before sending, and
 * parse reads them back when the response arrives, so both refer to the latest call. A first page
 * that comes from the network rather than the cache also reports an update time and new-item count
 * through onUpdateInfo. A private builder assembles a fixed twenty-item feed of various item
 * types, each with its payload object.
 */
package com.privara.module.mall;

import com.wellezo.activity.debug.DebugLogger;
import com.privara.libs.http.HRequest;
import com.privara.libs.network.NetworkListScheduler;
import com.privara.model.Banner;
import com.privara.model.Category;
import com.privara.model.UserProfile;
import com.privara.model2.Contact;
import com.privara.model2.Questionnaire;
import com.privara.model2.RecommendItem;
import com.privara.model2.Task;
import com.privara.game.state.Attachment;
import com.privara.game.state.Detail;
import com.privara.game.state.Game;
import com.privara.game.order.Order;
import com.privara.model.community.CommunityData;
import com.privara.model.community.VoteItem;
import com.privara.module.game2.GameManager;
import com.privara.parser.feed.FeedParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RssListScheduler extends NetworkListScheduler<RecommendItem> {
    /**
     * Set by requestDetail and read by parse, which passes it to onUpdateInfo as isRefresh, so it
     * always reflects the most recent request.
     */
    public boolean refresh;
    /**
     * Page number of the latest request; parse reports update info only when this is 1.
     */
    public int page;

    /**
     * Called from parse with the response's lastUpdateTime and newNum, plus the refresh flag of
     * the latest request.
     */
    protected abstract void onUpdateInfo(String time, int num, boolean isRefresh);

    /**
     * Sends a POST for one feed page; page and refresh are stored first because parse has no other
     * way to learn them.
     */
    public void requestDetail(int userId, int page, int size, String timeStamp, boolean refresh) {
        this.refresh = refresh;
        this.page = page;
        // The game-id parameter is read from the game manager at call time, so it follows whatever
        // games that manager holds then.
        String gameIds = GameManager.getInstance().getIdsCsv();
        // Every page shares this one cache key regardless of user, page or size.
        HRequest request = HRequest
                .create("rss/GetDetail")
                .addParam("userid", userId)
                .addParam("page", page)
                .addParam("size", size)
                .addParam("versionStamp", timeStamp)
                .addParam("gameId", gameIds)
                .setCacheKey("rss/GetDetail")
                .post();
        // Only the first page sets a load mode, and later pages keep the request's default.
        // Example: page 1 with refresh true uses mode 0 and asks for caching, while page 1 with
        // refresh false uses mode 1 without it.
        if (page == 1) {
            request.setLoadMode(refresh ? 0 : 1);
            if (refresh) {
                request.setNeedCache();
            }
        }

        // alternate host while the debug switch is on
        if (DebugLogger.isLogcatEnabled())
            request.setHost("http://203.0.113.34:8096");
        sendRequest(request);
    }

    // Builds a fixed list of sample feed items.
    private List<RecommendItem> buildSampleList() {
        // Each RecommendItem gets a type and subType plus exactly one payload object: a
        // Questionnaire, Banner, UserProfile, Order, Detail, Contact, Category, VoteItem or
        // CommunityData.
        List<RecommendItem> items = new ArrayList<>();

        RecommendItem item1 = new RecommendItem();
        item1.setType(0);
        item1.setSubType(11);
        item1.setId("1718");
        // The four Questionnaire payloads use constructor arguments 0, 1, 1 and 3. Only this one,
        // built with 0, sets code and unit strings and derives its status from them.
        Questionnaire q1 = new Questionnaire(0);
        q1.setName("《横扫千军》独家300元宝春季福利");
        q1.setTitle("http://img.portal.example/u/advpic/201604/5k89wx.jpg");
        q1.setCode("2016-04-12 12:00:00");
        q1.setUnit("2016-04-14 12:00:00");
        // If compareDates throws, only the stack trace is printed, and the status stays unset.
        try {
            // The code string is passed first and the unit string second, so swapping the two
            // setters above changes the comparison.
            q1.setStatus(Questionnaire.compareDates(q1.getCode(), q1.getUnit()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        item1.setQuestionnaire(q1);

        RecommendItem item2 = new RecommendItem();
        item2.setType(7);
        item2.setSubType(16);
        item2.setId("9ef9af61c5230286a4cb590ee0d089f6");
        Banner banner = new Banner();
        banner.setLabel("王都密探李元芳免费兑换活动");
        banner.setImageUrl("http://img.portal.example/u/advpic/201604/zaopxc.jpg");
        item2.setBanner(banner);

        RecommendItem item3 = new RecommendItem();
        item3.setType(1);
        item3.setSubType(12);
        item3.setId("f2310a5c0c3838603aef6505cb051381");
        Questionnaire q2 = new Questionnaire(1);
        q2.setName("小时代5000金币豪华礼包小时代5000金币豪华礼包小时代");
        q2.setPicUrl("小时代");
        q2.setTitle("http://img.portal.example/u/gameico/201504/btrazn.png");
        q2.setSortOrder(2);
        // These counts and sortOrder live on the questionnaire itself, separate from the sortOrder
        // later set on the RecommendItem; here the counts are 569 of 1000.
        q2.setVotedCount(569);
        q2.setTotalCount(1000);
        item3.setQuestionnaire(q2);

        RecommendItem item4 = new RecommendItem();
        item4.setType(1);
        item4.setSubType(12);
        item4.setId("80f92a182594b6ce942b4028475d6fbd");
        Questionnaire q3 = new Questionnaire(1);
        q3.setName("天下X天下豪华礼包");
        q3.setPicUrl("天下");
        q3.setTitle("http://img.portal.example/u/gameico/201601/48lkaj.png");
        q3.setSortOrder(4);
        q3.setVotedCount(45);
        q3.setTotalCount(100);
        item4.setQuestionnaire(q3);

        RecommendItem item5 = new RecommendItem();
        item5.setType(1);
        item5.setSubType(16);
        item5.setId("950872ce8c9de09e033d5b1cf41dcb85");
        Questionnaire q4 = new Questionnaire(3);
        q4.setName("多彩自拍杆");
        q4.setTitle("http://img.portal.example/userdirs/2016/02/201602231451256c4m.jpg");
        q4.setSortOrder(2500);
        q4.setVotedCount(92);
        q4.setTotalCount(95);
        item5.setQuestionnaire(q4);

        RecommendItem item6 = new RecommendItem();
        item6.setType(3);
        item6.setSubType(2);
        item6.setId("1087");
        // UserProfile takes its numeric id in the constructor, matching the string id set on item6
        // (1087); item7 does the same with 1081.
        UserProfile up1 = new UserProfile(1087);
        up1.setNickname("5分钟玩转皇室战争");
        up1.setAvatarUrl("http://img.portal.example/u/videopic/201603/b8aof6.jpg");
        up1.setFollowerCount(5603);
        up1.setHometown("2016-03-29");
        item6.setUserProfile(up1);

        RecommendItem item7 = new RecommendItem();
        item7.setType(3);
        item7.setSubType(2);
        item7.setId("1081");
        UserProfile up2 = new UserProfile(1081);
        up2.setNickname("球球大作战超强配合");
        up2.setAvatarUrl("http://img.portal.example/u/videopic/201603/7efa6v.png");
        up2.setFollowerCount(4250);
        up2.setHometown("2016-03-24");
        item7.setUserProfile(up2);

        RecommendItem item8 = new RecommendItem();
        item8.setType(2);
        item8.setSubType(24);
        item8.setId("10_252_216_143__0000000000000149");
        // The three Order items all use type 2 and subType 24 and are disabled. They differ in
        // status (3, 1 and 2), and the third sets no rating.
        Order o1 = new Order();
        o1.setDesc("大话西游-晒截图赢10元现金或1000游币");
        o1.setRating(251);
        o1.setAmount(14);
        Attachment a1 = new Attachment();
        a1.setLabel("http://img.portal.example/userdirs/2016/03/201603111045064hW7.png");
        // Here the Attachment carries its image string through setLabel, whereas the category
        // orders further down fill setPath instead.
        o1.setGameInfo(a1);
        o1.setStatus(3);
        o1.setEnabled(false);
        item8.setOrder(o1);

        RecommendItem item9 = new RecommendItem();
        item9.setType(2);
        item9.setSubType(24);
        item9.setId("10_252_218_253__0000000000000155");
        Order o2 = new Order();
        o2.setDesc("极品飞车-晒截图赢100游币或王者荣耀10点券");
        o2.setRating(1931);
        o2.setAmount(14);
        Attachment a2 = new Attachment();
        a2.setLabel("http://img.portal.example/userdirs/2016/03/201603111045064hW7.png");
        o2.setGameInfo(a2);
        o2.setStatus(1);
        o2.setEnabled(false);
        item9.setOrder(o2);

        RecommendItem item10 = new RecommendItem();
        item10.setType(2);
        item10.setSubType(24);
        item10.setId("10_252_218_253__0000000000000205");
        Order o3 = new Order();
        o3.setDesc("太极熊猫-邀好友领独家礼包送150游币");
        o3.setAmount(15);
        Attachment a3 = new Attachment();
        a3.setLabel("http://img.portal.example/u/gameico/201603/nw5z4l.jpg");
        o3.setGameInfo(a3);
        o3.setStatus(2);
        o3.setEnabled(false);
        item10.setOrder(o3);

        RecommendItem item11 = new RecommendItem();
        item11.setType(4);
        item11.setSubType(17);
        item11.setId("10_252_218_253__0000000000000680");
        Detail d1 = new Detail();
        d1.setAuthor("实力坚定刀塔传奇分享心得");
        d1.setThumbnailUrl("刀塔传奇");
        List<String> csv1 = new ArrayList<>();
        csv1.add("http://img001.portal.example/10_252_218_253__0000000000061615.jpg");
        csv1.add("http://img001.portal.example/10_252_216_143__0000000000063687.jpg");
        csv1.add("http://img001.portal.example/10_252_218_253__0000000000061616.jpg");
        // Detail payloads take a list of image strings through setExcludedTags: item11 gets three
        // and item12 gets one.
        d1.setExcludedTags(csv1);
        d1.setWeight(12);
        d1.setSortIndex(5);
        item11.setDetail(d1);

        RecommendItem item12 = new RecommendItem();
        item12.setType(6);
        item12.setSubType(17);
        // item12 reuses item11's id with a different type (6 versus 4), so the id alone does not
        // tell these items apart; item14 and item19 likewise share an id.
        item12.setId("10_252_218_253__0000000000000680");
        Detail d2 = new Detail();
        d2.setAuthor("实力坚xxxxx定刀塔传奇分享心得");
        d2.setThumbnailUrl("刀塔传奇");
        List<String> csv2 = new ArrayList<>();
        csv2.add("http://img001.portal.example/10_252_216_143__0000000000063687.jpg");
        d2.setExcludedTags(csv2);
        d2.setWeight(112);
        d2.setSortIndex(13);
        item12.setDetail(d2);

        RecommendItem item13 = new RecommendItem();
        item13.setType(5);
        item13.setSubType(10);
        item13.setId("15068");
        Contact r4 = new Contact();
        // The two Contact items differ in subType (10 and 9) and in the strings passed to
        // setAddress and setEmail, while phone and name are the same.
        r4.setAddress("haha");
        r4.setEmail("news");
        r4.setPhone("http://img.portal.example/u/gamepic/201403/45jnyd.jpg");
        r4.setName("颠覆传统卡牌游戏战斗体验");
        item13.setContact(r4);

        RecommendItem item14 = new RecommendItem();
        item14.setType(5);
        item14.setSubType(9);
        item14.setId("2371");
        Contact r1 = new Contact();
        r1.setAddress("hahaaa");
        r1.setEmail("opinion");
        r1.setPhone("http://img.portal.example/u/gamepic/201403/45jnyd.jpg");
        r1.setName("颠覆传统卡牌游戏战斗体验");
        item14.setContact(r1);

        // The four type-8 items set no id and hold a Category whose title is explicitly null. Each
        // fills a different list setter (sections, tags, banners, rankings) with eight generated
        // entries whose text ends in the loop index 0 to 7.
        RecommendItem item15 = new RecommendItem();
        item15.setType(8);
        item15.setSubType(12);
        Category cat1 = new Category();
        // Category totals are 1, 4, 3 and 2 for items 15 to 18, set independently of the eight
        // entries each list holds.
        cat1.setTotal(1);
        cat1.setTitle(null);
        cat1.setSubtitle("游戏专题");
        List<Game> gs1 = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Game tmp = new Game();
            tmp.setTitle("保卫萝卜" + i);
            // String concatenation, not addition: for i = 3 the developer becomes "1203".
            tmp.setDeveloper("120" + i);
            tmp.setLanguage("策略塔防" + i);
            gs1.add(tmp);
        }
        cat1.setSections(gs1);
        item15.setCategory(cat1);

        RecommendItem item16 = new RecommendItem();
        item16.setType(8);
        item16.setSubType(16);
        Category cat2 = new Category();
        cat2.setTotal(4);
        cat2.setTitle(null);
        cat2.setSubtitle("商品专题");
        List<Task> gs2 = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Task tmp = new Task();
            tmp.setCode("靠腰垫" + i);
            // Ranks run from 500 to 507 across the eight tasks.
            tmp.setRank(i + 500);
            gs2.add(tmp);
        }
        cat2.setTags(gs2);
        item16.setCategory(cat2);

        RecommendItem item17 = new RecommendItem();
        item17.setType(8);
        item17.setSubType(24);
        Category cat3 = new Category();
        cat3.setTotal(3);
        cat3.setTitle(null);
        cat3.setSubtitle("任务专题");
        List<Order> gs3 = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Order tmp = new Order();
            tmp.setDesc("晒截图赢500游币" + i);
            Attachment tmp2 = new Attachment();
            tmp2.setPath("皇室战争" + i);
            tmp.setGameInfo(tmp2);
            gs3.add(tmp);
        }
        cat3.setBanners(gs3);
        item17.setCategory(cat3);

        RecommendItem item18 = new RecommendItem();
        item18.setType(8);
        item18.setSubType(12);
        Category cat4 = new Category();
        cat4.setTotal(2);
        cat4.setTitle(null);
        cat4.setSubtitle("礼包专题");
        List<Questionnaire> gs4 = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            Questionnaire tmp = new Questionnaire();
            tmp.setPicUrl("王者荣耀" + i);
            tmp.setName("722独家礼包" + i);
            // Every generated ranking questionnaire is marked not visible.
            tmp.setVisible(false);
            gs4.add(tmp);
        }
        cat4.setRankings(gs4);
        item18.setCategory(cat4);

        RecommendItem item19 = new RecommendItem();
        item19.setType(9);
        item19.setSubType(12);
        item19.setId("2371");
        VoteItem vote = new VoteItem();
        vote.setDescription("投票是选举人使用自己选举权利的一种方式，有选举人将所要选的人的姓名写在票，或在印有候选人姓名的选票上做出标记，投入票箱．可以填写投票人自己的姓名也可以不写，不写则成为不记名投票。 投票在某种程度上反映了民意，对参与投票的人的行为具有一定的指导作用。李准 《李双双小传·春笋》：“这个生产小队的社员在选举生产队长，采用的方法是无记名投票方式。”投票是企业维护品牌的一种形式");
        vote.setDate("2016-06-28 09:00");
        // The total is set on its own and is not computed from the four option counts below.
        vote.setVoteCount(102345);
        List<VoteItem.VoteOption> options = new ArrayList<>();
        VoteItem.VoteOption option1 = new VoteItem.VoteOption();
        option1.setLabel("小泉是个SB");
        option1.setVotes(12230);

        VoteItem.VoteOption option2 = new VoteItem.VoteOption();
        option2.setLabel("小泉是个超级SB");
        option2.setVotes(32230);

        VoteItem.VoteOption option3 = new VoteItem.VoteOption();
        option3.setLabel("中国最牛逼");
        option3.setVotes(23430);

        VoteItem.VoteOption option4 = new VoteItem.VoteOption();
        option4.setLabel("中国超级牛逼");
        option4.setVotes(35210);

        options.add(option1);
        options.add(option2);
        options.add(option3);
        options.add(option4);

        vote.setOptions(options);

        item19.setVote(vote);

        RecommendItem item20 = new RecommendItem();
        // item20 gets a type but no subType or id.
        item20.setType(10);

        CommunityData data1 = new CommunityData();
        data1.setActive(false);
        data1.setTitle("Dota2 EG vs EHome");
        data1.setLabelA("EG win");
        data1.setLabelB("EHome win");
        data1.setScoreA("1");
        data1.setScoreB("2");
        data1.setVotesA(123);
        data1.setVotesB(314);
        data1.setTotalVotes(23409);
        data1.setParticipants(71251);
        data1.setStartTime("2016-07-01 07:00");

        item20.setCommunityData(data1);

        // Items are appended out of numeric order, each with a sortOrder. The twenty values cover
        // 0 to 19 once each, so list position does not follow sortOrder; for example item14 has
        // sortOrder 0 yet is added fourteenth.
        item1.setSortOrder(16);
        items.add(item1);
        item3.setSortOrder(10);
        items.add(item3);
        item4.setSortOrder(7);
        items.add(item4);

        item11.setSortOrder(12);
        items.add(item11);
        item8.setSortOrder(13);
        items.add(item8);

        item5.setSortOrder(6);
        items.add(item5);

        item6.setSortOrder(18);
        items.add(item6);
        item7.setSortOrder(8);
        items.add(item7);

        item12.setSortOrder(9);
        items.add(item12);
        item13.setSortOrder(15);
        items.add(item13);
        item2.setSortOrder(11);
        items.add(item2);
        item9.setSortOrder(17);
        items.add(item9);
        item10.setSortOrder(5);
        items.add(item10);
        item14.setSortOrder(0);
        items.add(item14);

        item19.setSortOrder(19);
        items.add(item19);
        item20.setSortOrder(14);
        items.add(item20);

        item16.setSortOrder(1);
        items.add(item16);
        item15.setSortOrder(2);
        items.add(item15);
        item17.setSortOrder(3);
        items.add(item17);
        item18.setSortOrder(4);
        items.add(item18);

        return items;
    }

    @Override
    protected void parse(JSONObject object, boolean isFromCache) throws JSONException {
        // getJSONArray throws JSONException when result is missing, and that exception leaves
        // parse without delivering anything.
        JSONArray payload = object.getJSONArray("result");
        FeedParser parser = new FeedParser();
        List<RecommendItem> items = parser.parse(payload);
        // Update info is reported only for a first page fetched from the network that carries both
        // keys. Cached responses and later pages skip it, using the page and refresh fields set by
        // requestDetail.
        if (!isFromCache && page == 1 && object.has("lastUpdateTime") && object.has("newNum")) {
            onUpdateInfo(object.getString("lastUpdateTime"), object.getInt("newNum"), refresh);
        }
        // More pages are assumed whenever the raw array holds at least 20 entries: 20 gives true,
        // 19 gives false. The count comes from the JSON array, not from the parsed list.
        onSuccess(items, payload.length() < 20 ? false : true, isFromCache);
    }
}
