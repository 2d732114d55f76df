/*
 * Data holder for a vote card, filled through setters. Several of them are aliases that write the
 * same field, so the later call wins: setDate with setEndTime, and setVoteCount with setTotal,
 * plus setLabel and setVoteCount on each option. isClosed parses endTime against the device clock
 * on every call, so its answer can change over time without any setter running. select stores any
 * index without checking it against the options list.
 */
package com.privara.model.community;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A forum vote shown as a feed card: its options, the total, whether the user voted and which
 * option is selected before voting. It is ended when the server says it is finished and closed
 * once its end time ("yyyy-MM-dd HH:mm[:ss]") has passed.
 */
public class VoteItem {
	private String id;
	private String title;
	private String description;
	private String gameName;
	private String gameIcon;
	private String forumName;
	private int praiseCount;
	private int replyCount;
	private String endTime;
	private boolean finished;
	private List<VoteOption> options;
	private int total;
	private boolean voted;
	/**
	 * -1 means no option is picked yet, and it is the value before any call to select.
	 */
	private int selectedIndex = -1;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameIcon(String gameIcon) {
		this.gameIcon = gameIcon;
	}

	public String getGameIcon() {
		return gameIcon;
	}

	public void setForumName(String forumName) {
		this.forumName = forumName;
	}

	public String getForumName() {
		return forumName;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setDate(String date) {
		this.endTime = date;
	}

	public String getDeadlineText() {
		return endTime;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isEnded() {
		return finished;
	}

	/**
	 * True once the end time has passed; an end time that cannot be read never closes.
	 */
	public boolean isClosed() {
		// Uses the same text that getDeadlineText returns.
		return isPast(endTime);
	}

	/**
	 * Static and package-visible, so other code in this package can use it without a VoteItem.
	 */
	static boolean isPast(String time) {
		// Null means no end time, which is treated as not past.
		if (time == null) {
			return false;
		}
		// The seconds pattern is tried first because a parse can stop before the end of the text.
		// The minutes pattern would accept a time with seconds and drop them, while the seconds
		// pattern rejects a time with only minutes, which then falls through to the second
		// pattern.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" };
		for (String pattern : patterns) {
			try {
				// The text is trimmed and read in the device's default time zone. The first
				// pattern that parses decides the result, and an end time equal to the current
				// millisecond does not count as past.
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim()).getTime() < System.currentTimeMillis();
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		// Reached only when neither pattern can read the text.
		return false;
	}

	public List<VoteOption> getOptions() {
		return options;
	}

	public void setOptions(List<VoteOption> options) {
		this.options = options;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Shares total with setTotal; getTotalVotes returns whichever value was set last.
	 */
	public void setVoteCount(int voteCount) {
		this.total = voteCount;
	}

	public int getTotalVotes() {
		return total;
	}

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

	public void select(int index) {
		this.selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public static class VoteOption {
		private String id;
		private String title;
		private int votes;
		private int percent;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Shares title with setTitle; getText returns whichever value was set last.
		 */
		public void setLabel(String label) {
			this.title = label;
		}

		public String getText() {
			return title;
		}

		public void setVoteCount(int voteCount) {
			this.votes = voteCount;
		}

		/**
		 * Shares votes with setVoteCount, so either setter feeds getVotes.
		 */
		public void setVotes(int votes) {
			this.votes = votes;
		}

		public int getVotes() {
			return votes;
		}

		/**
		 * Stored as given; it is not worked out from votes and the vote's total.
		 */
		public void setPercent(int percent) {
			this.percent = percent;
		}

		public int getPercent() {
			return percent;
		}
	}
}
