/*
 * Converts one recommendation-feed JSON entry into a RecommendItem. parseFeed reads the shared
 * fields, then switches on the numeric type to one private helper that fills the item's link type,
 * style and data object, whose class differs per case (Banner, Questionnaire, Detail, VoteItem,
 * CommunityData, Order, UserProfile, Contact or Category). Every helper writes into the same item,
 * so a helper may overwrite the style or link that parseFeed set before calling it. Details come
 * from the object value, a nested object for single items and an array for the list cases, while
 * title, imgUrl and id sit on the entry itself.
 */
package com.privara.parser.feed;

import com.privara.libs.network.JsonParser;
import com.privara.model.Banner;
import com.privara.model.Category;
import com.privara.model.UserProfile;
import com.privara.model2.Contact;
import com.privara.model2.Questionnaire;
import com.privara.model2.RecommendItem;
import com.privara.model2.Task;
import com.privara.model.community.CommunityData;
import com.privara.model.community.VoteItem;
import com.privara.model.community.VoteItem.VoteOption;
import com.privara.game.state.Attachment;
import com.privara.game.state.Detail;
import com.privara.game.state.Game;
import com.privara.game.order.Order;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed解析器
 *
 */
public class FeedParser extends JsonParser {
	
	@Override
	public Object parse(JSONObject json) throws ParseException, JSONException {
		return parseFeed(json);
	}
	
	/**
	 * Type 1 entries: when object.isAdv is true the item becomes a style 7 Banner linking to
	 * object.link; otherwise it becomes a style 0 Questionnaire whose status is the result of
	 * Questionnaire.compareDates on the start and end times.
	 */
	private void parseAdvert(RecommendItem item, JSONObject json) throws ParseException, JSONException {
			
		JSONObject object = json.getJSONObject("object");
		if (object.getBoolean("isAdv")) {
			
			int linkType = object.getInt("linkType");
			String link = object.getString("link");			// 广告链接地址
			
			Banner banner = new Banner();		
			banner.setTitle(json.getString("title"));				
			banner.setImageUrl(json.getString("imgUrl"));	
			
			item.setLink(link);			// 广告链接地址
			item.setLinkType(linkType);
			item.setData(banner);
			item.setStyle(7);
		}
		else {
			
			// linkType 为 0 或缺失时按 11 处理
			if (object.has("linkType")) {
				// Example: linkType 0 gives 11, linkType 5 gives 5 and keeps object.link if
				// present.
				int linkType = object.getInt("linkType");
				item.setLinkType(0 == linkType ? 11 : linkType);	
				
				if (object.has("link")) {
					item.setLink(object.getString("link"));				
				}		
			}
			else {
				item.setLinkType(11);	
			}
			
			// Link type 11 always takes the entry id as link, replacing any object.link read
			// above, so linkType 0 with a link still ends up linking to the id.
			if (11 == item.getLinkType()) {
				item.setLink(json.getString("id"));
			}
			item.setStyle(0);
		
			Questionnaire data = new Questionnaire(0);
			data.setName(json.getString("title"));									// 标题
			data.setStartTime(object.getString("startTime"));	// 开始时间
			data.setEndTime(object.getString("endTime"));	// 结束时间
			int nStatus = Questionnaire.compareDates(data.getStartTime(), data.getEndTime());
			data.setStatus(nStatus);
			data.setImageUrl(json.getString("imgUrl"));
			
			item.setData(data);
		}
	}	
	
	/**
	 * Used for feed types 2 and 8. isGift true gives gift type 1 and link type 12, false gives
	 * gift type 3 and link type 16; prize, leftCount, totalCount and isGift are required, gameName
	 * is optional.
	 */
	private void parseLottery(RecommendItem item, JSONObject json) throws JSONException {	
						
		JSONObject object = json.getJSONObject("object");
		
		Questionnaire data = new Questionnaire(1);
		data.setName(json.getString("title"));
		data.setImageUrl(json.getString("imgUrl"));

		data.setPrice(object.getInt("prize"));	
		if (object.has("gameName")) {
			data.setGameName(object.getString("gameName"));	
		}
		data.setLeftCount(object.getInt("leftCount"));
		data.setTotalCount(object.getInt("totalCount"));
		boolean isGift = object.getBoolean("isGift");
		data.setGiftType(isGift ? 1 : 3);	
		
		item.setLinkType(isGift ? 12 : 16);
		item.setData(data);
	}
	
	/**
	 * Feed type 3: the first image URL, or the first three when imgUrl holds three or more, goes
	 * into the Detail; fewer than three gives style 6, otherwise style 4, replacing the style
	 * parseFeed set.
	 */
	private void parsePostImages(RecommendItem item, JSONObject json) throws JSONException {
		
		JSONObject object = json.getJSONObject("object");
		item.setLinkType(17);
			
		Detail content = new Detail();
		content.setAuthor(json.getString("title"));
		content.setThumbnailUrl(object.getString("gameName"));
		content.setWeight(object.getInt("praiseCount"));
		content.setReplyCount(object.getInt("replyCount"));		
		
	    List<String> imageList = new ArrayList<String>(); 
	    JSONArray array = json.getJSONArray("imgUrl");
	    // An empty imgUrl array makes getString(0) throw JSONException. Example: two URLs keep
	    // only the first; five URLs keep the first three.
	    if (array.length() < 3) {
	    	imageList.add(array.getString(0));	  
	    	item.setStyle(6);
	    }
	    else {
		    imageList.add(array.getString(0));	  
		    imageList.add(array.getString(1));	
		    imageList.add(array.getString(2));	 
				
			item.setStyle(4);
	    }
	   
	    content.setExcludedTags(imageList);	   
		item.setData(content);		
	}
	
	/**
	 * Feed type 31: builds a VoteItem with all its options, link type 17 and style 9.
	 */
	private void parseVote(RecommendItem item, JSONObject json) throws JSONException {
		
		JSONObject object = json.getJSONObject("object");
		item.setLinkType(17);
			
		VoteItem vote = new VoteItem();
		
		vote.setTitle(json.getString("title"));
		vote.setId(json.getString("id"));
		
		vote.setGameName(object.getString("gameName"));
		vote.setGameIcon(object.getString("gameIcon"));
		vote.setForumName(object.getString("forumName"));
		vote.setPraiseCount(object.getInt("praiseCount"));
		vote.setReplyCount(object.getInt("replyCount"));	
		
		vote.setEndTime(object.getString("voteEnd"));
		vote.setFinished(object.getBoolean("isFinish"));
	    	    
	    JSONArray array = object.getJSONArray("voteList");
	    List<VoteOption> options = new ArrayList<VoteOption>();
	    int local = 0;
	    for (int i = 0, size = array.length(); i < size; i++) {
	    	
	    	// Each voteList element is cast straight to JSONObject, so a non-object element throws
	    	// ClassCastException rather than JSONException.
	    	JSONObject obj = (JSONObject)array.get(i);
	    	
	    	VoteOption option =  new VoteOption();
	    	option.setId(obj.getString("voteId"));
	    	
	    	option.setTitle(obj.getString("title"));
	    	option.setVoteCount(obj.getInt("voteCount"));
	    	int percent = obj.getInt("local");
	    	option.setPercent(percent);
	    	// The total is the sum of every option's local value as read; example: options with 40
	    	// and 60 give a total of 100.
	    	local += option.getPercent();
		
	    	options.add(option);
	    }	    
	    vote.setOptions(options);
	    vote.setTotal(local);
	    
	    // Any non-empty myVoteId sets voted to true; a missing key throws JSONException.
	    boolean voted = object.getString("myVoteId").length() > 0 ;
		vote.setVoted(voted);
			
		item.setStyle(9);
		item.setData(vote);		
	}
	
	/**
	 * Feed type 32: builds a two-option CommunityData; guessList needs at least two elements, and
	 * only indexes 0 and 1 are read, so further ones are ignored.
	 */
	private void parseGuess(RecommendItem item, JSONObject json) throws JSONException {
		
		JSONObject object = json.getJSONObject("object");
		item.setLinkType(17);
			
		CommunityData data = new CommunityData();

		data.setTitle(json.getString("title"));
		data.setId(json.getString("id"));
		data.setEndTime(object.getString("guessEndTime"));
		data.setPraiseCount(object.getInt("praiseCount"));
		data.setReplyCount(object.getInt("replyCount"));
		data.setOver(object.getBoolean("isOver"));
		data.setFinished(object.getBoolean("isFinish"));
		data.setWinnerGuessId(object.getString("winnerGuessId"));
		
		JSONArray array = object.getJSONArray("guessList");
		
		// 第一个竞猜选项
		JSONObject obj = (JSONObject)array.get(0);
		data.setFirstTitle(obj.getString("title"));
		data.setFirstTotalSum(obj.getInt("totalSum"));
		data.setFirstTotalNum(obj.getInt("totalNum"));
		data.setFirstLocal(obj.getString("local"));	
		data.setFirstGuessId(obj.getString("guessId"));	
		
		// 第二个竞猜选项
		obj = (JSONObject)array.get(1);
		data.setSecondTitle(obj.getString("title"));
		data.setSecondTotalSum(obj.getInt("totalSum"));
		data.setSecondTotalNum(obj.getInt("totalNum"));
		data.setSecondLocal(obj.getString("local"));
		data.setSecondGuessId(obj.getString("guessId"));	
	
		// myGuessId is read from the entry, not from object, and split on commas; example: "4,9"
		// yields ids "4" and "9".
		data.setMyGuessIds(json.getString("myGuessId").split(","));
			
		item.setStyle(10);
		item.setData(data);		
	}
	
	/**
	 * Feed type 4: builds an Order with link type 24 and keeps the style 2 that parseFeed set.
	 */
	private void parseTask(RecommendItem item, JSONObject json) throws JSONException {	
		
		JSONObject object = json.getJSONObject("object");
		item.setLinkType(24);
		
		Order order = new Order();
		order.setDesc(json.getString("title"));	
		order.setLeftCount(object.getInt("leftCount"));
		order.setContinuous(object.getBoolean("isContinue"));
		
		boolean isLine = object.getBoolean("isLine");
		// isLine true forces task type 10 and skips taskType entirely, so taskType may be absent
		// in that case.
		if (isLine){
			order.setTaskType(10);
		}

		else {
			
			 // 按 taskType 换算任务类型
			 switch (object.getInt("taskType")) {	
				case 1:
					order.setTaskType(13);
					break;					
				case 2:
				case 4:
					order.setTaskType(15);
					break;
				
				case 3:
					order.setTaskType(14);
					break;	
			}
		}
		
		order.setAttendStatus(object.getInt("attendStatus"));
		
		Attachment attachment = new Attachment();
		attachment.setIconUrl(json.getString("imgUrl"));
		order.setAttachment(attachment);
		
		item.setData(order);		
	}
	
	/**
	 * Feed type 5: stores the video in a UserProfile, with title as nickname, imgUrl as avatar,
	 * watchCount as follower count and updateTime in the hometown field.
	 */
	private void parseVideo(RecommendItem item, JSONObject json) throws JSONException {	
		
		JSONObject object = json.getJSONObject("object");
		item.setLinkType(2);
		
		UserProfile profile = new UserProfile(0);
		profile.setNickname(json.getString("title"));
			
		profile.setAvatarUrl(json.getString("imgUrl"));
		profile.setFollowerCount(object.getInt("watchCount"));	
		profile.setHometown(object.getString("updateTime"));		
		
		item.setData(profile);		
	}
	
	/**
	 * Feed type 6: like parsePostImages but imgUrl is a single string wrapped in a one-element
	 * list, and the style stays the 6 set by parseFeed.
	 */
	private void parseImagePost(RecommendItem item, JSONObject json) throws JSONException {	
		
		JSONObject object = json.getJSONObject("object");
		item.setLinkType(17);
			
		Detail content = new Detail();
		content.setAuthor(json.getString("title"));
		content.setWeight(object.getInt("praiseCount"));
		content.setReplyCount(object.getInt("replyCount"));
				
		List<String> imageList = new ArrayList<String>(1); 
		imageList.add(json.getString("imgUrl"));
		content.setExcludedTags(imageList);
		
		item.setData(content);		
	}
	
	/**
	 * Feed type 7: object.type equal to news gives link type 10, any other type gives 9; the type
	 * string is kept in the Contact email field, with title, imgUrl and author in name, phone and
	 * address.
	 */
	private void parseNews(RecommendItem item, JSONObject json) throws JSONException {
		
		JSONObject object = json.getJSONObject("object");
		String strType = object.getString("type");
		if (strType.equals("news")) {
			item.setLinkType(10);
		}
		else {
			item.setLinkType(9);	
		}
		
		Contact contact = new Contact();	
		contact.setName(json.getString("title"));
		contact.setPhone(json.getString("imgUrl"));		
		contact.setAddress(object.getString("author"));
		contact.setEmail(strType);
		
		item.setData(contact);	
	}
	
	/**
	 * Feed type 13: object is an array of game gifts; category total 2 tags this list kind, next
	 * to 1 for game downloads, 3 for tasks and 4 for goods in the other list helpers.
	 */
	private void parseGameList(RecommendItem item, JSONObject json) throws JSONException {	
		
		JSONArray array = json.getJSONArray("object");		
		
		Category category = new Category();
		category.setTotal(2);
		category.setImageUrl(json.getString("imgUrl"));
		
	    List<Questionnaire> gameList = new ArrayList<Questionnaire>(); 
	    
	    // An empty object array gives an empty list rather than an error.
	    for (int i = 0, size = array.length(); i < size; i++) {
	    	
	    	JSONObject obj = (JSONObject)array.get(i);	
	    	Questionnaire game = new Questionnaire();		
	    	game.setGameName(obj.getString("gameName"));
	    	game.setImageUrl(obj.getString("gameIcon"));	   
	    	game.setVisible(obj.getBoolean("taohao"));
	    	game.setGiftCode(obj.getString("giftCode"));
		
	    	gameList.add(game);
	    }	
	    
	    category.setGameGiftList(gameList);	    
		item.setLinkType(12);	
		item.setStyle(8);
		item.setData(category);
	}
	
	/**
	 * Feed type 14: each array element becomes an Order holding task name, task id and a game
	 * Attachment; category total 3, link type 24.
	 */
	private void parseTaskList(RecommendItem item, JSONObject json) throws JSONException {	
		
		JSONArray array = json.getJSONArray("object");		
		
		Category category = new Category();
		category.setTotal(3);
		category.setImageUrl(json.getString("imgUrl"));
		
	    List<Order> taskList = new ArrayList<Order>(); 
	    
	    for (int i = 0, size = array.length(); i < size; i++) {
	    	
	    	JSONObject obj = (JSONObject)array.get(i);	
	    	Order task = new Order();		
	    	
	    	task.setDesc(obj.getString("taskName"));
	    	
	    	Attachment attachment = new Attachment();
	    	attachment.setGameName(obj.getString("gameName"));	
	    	attachment.setIconUrl(obj.getString("gameIcon"));	    	
	    	task.setAttachment(attachment);
	    	
	    	task.setTaskId(obj.getString("taskId"));		    	

	    	taskList.add(task);
	    }	
	    
	    category.setTaskList(taskList);	    
		item.setLinkType(24);	
		item.setStyle(8);
		item.setData(category);
	}
	
	/**
	 * Feed type 15: each element becomes a Task with the goods name in the code field, cost as
	 * score and goodsCode; category total 4, link type 16.
	 */
	private void parseGoodsList(RecommendItem item, JSONObject json) throws JSONException {	
		
		JSONArray array = json.getJSONArray("object");		
		
		Category category = new Category();
		category.setTotal(4);
		category.setImageUrl(json.getString("imgUrl"));
		
	    List<Task> goodsList = new ArrayList<Task>(); 
	    
	    for (int i = 0, size = array.length(); i < size; i++) {
	    	
	    	JSONObject obj = (JSONObject)array.get(i);	
	    	Task task = new Task();
	    	task.setCode(obj.getString("goodsName"));	 	    	
	    	task.setIconUrl(obj.getString("goodsIcon"));	    	
	    	
	    	task.setScore(obj.getInt("cost"));
	    	task.setGoodsCode(obj.getString("goodsCode"));	
		
	    	goodsList.add(task);
	    }	
	    
	    category.setGoodsList(goodsList);	    
		item.setLinkType(16);	
		item.setStyle(8);
		item.setData(category);
	}
	
	/**
	 * Feed type 16: each element becomes a Game with download URL, id and player count; category
	 * total 1, link type 1.
	 */
	private void parseGameDownloadList(RecommendItem item, JSONObject json) throws JSONException {	
		
		JSONArray array = json.getJSONArray("object");		
		
		Category category = new Category();
		category.setTotal(1);
		category.setImageUrl(json.getString("imgUrl"));
		
	    List<Game> gameList = new ArrayList<Game>(); 
	    
	    for (int i = 0, size = array.length(); i < size; i++) {
	    	
	    	JSONObject obj = (JSONObject)array.get(i);	
	    	Game game = new Game();		
	    	
	    	game.setTitle(obj.getString("gameName"));
	    	game.setIconUrl(obj.getString("gameIcon"));	
	    	game.setDownloadUrl(obj.getString("downloadUrl"));
	    	game.setId(obj.getInt("gameId"));   	
	    	game.setPlayerCount(obj.getInt("playerNum"));	
		
	    	gameList.add(game);
	    }	
	    
	    category.setGameList(gameList);	    
		item.setLinkType(1);	
		item.setStyle(8);
		item.setData(category);
	}
	
	/**
	 * Reads ids, isRecommand and the optional id first; id becomes the link, though parseAdvert
	 * may replace it.
	 */
	public RecommendItem parseFeed(JSONObject json) throws ParseException, JSONException {	
		RecommendItem item = new RecommendItem();
			
		item.setId(json.getInt("ids"));
		item.setRecommend(json.getBoolean("isRecommand"));
		if (json.has("id")) {
			item.setLink(json.getString("id"));
		}
			
		// A type value matching no case leaves the item with only id, recommend flag and link
		// filled, and no data.
		int style = json.getInt("type");			
		switch (style) {
			// Type 1 sets no style here because parseAdvert chooses 7 or 0 itself; in the other
			// cases the style set before the call may be overwritten, as parsePostImages does.
			case 1:
				parseAdvert(item, json);
				break;			
			case 2:
				item.setStyle(1);
				parseLottery(item, json);
				break;		
			case 3:	
				item.setStyle(4);
				parsePostImages(item, json);
				break;
			case 4:
				item.setStyle(2);
				parseTask(item, json);
				break;	
			case 5:
				item.setStyle(3);
				parseVideo(item, json);
				break;	
			case 6:					
				item.setStyle(6);
				parseImagePost(item, json);
				break;	
			case 7:
				item.setStyle(5);
				parseNews(item, json);
				break;	
			case 8:
				item.setStyle(1);
				parseLottery(item, json);
				break;
			case 13:
				item.setStyle(8);
				parseGameList(item, json);
				break;		
			case 14:
				item.setStyle(8);
				parseTaskList(item, json);
				break;		
			case 15:
				item.setStyle(8);
				parseGoodsList(item, json);
				break;	
			case 16:
				item.setStyle(8);
				parseGameDownloadList(item, json);
				break;
			case 31:
				item.setStyle(9);
				parseVote(item, json);
				break;
			case 32:
				item.setStyle(10);
				parseGuess(item, json);
				break;
		}
		return item;		
	}	

}
