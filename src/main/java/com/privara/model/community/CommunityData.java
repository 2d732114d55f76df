/*
 * Plain data holder for a two-option guess card. It is filled through setters and read through
 * getters whose names differ from the field names. Some fields have two setters each, so the later
 * call wins. For option A these pairs are setFirstTitle with setLabelA and setFirstTotalNum with
 * setVotesA, and option B has the same pairs.
 */
package com.privara.model.community;

/**
 * A two-option guess (bet) shown as a feed card. Option 1 (first, A) and option 2 (second, B)
 * each have a title, the number of players (votes) and the sum staked (amount). The result is the
 * winning guess id; my guess is the user's guess id.
 */
public class CommunityData {
	private String id;
	private String title;
	private String endTime;
	private String startTime;
	private int praiseCount;
	private int replyCount;
	/**
	 * Read back through isExpired. It is a flag from the data, not a comparison with endTime.
	 */
	private boolean over;
	private boolean finished;
	private boolean active;
	/**
	 * Holds a guess id, not an option number. To tell which side won, compare it with the guess
	 * ids of the two options.
	 */
	private String winnerGuessId;
	private String firstTitle;
	/**
	 * Sum is the amount staked, returned by getAmount1. Num is the player count, returned by
	 * getVotes1.
	 */
	private int firstTotalSum;
	private int firstTotalNum;
	private String firstLocal;
	private String firstGuessId;
	private String secondTitle;
	private int secondTotalSum;
	private int secondTotalNum;
	private String secondLocal;
	private String secondGuessId;
	private String[] myGuessIds;
	private String scoreA;
	private String scoreB;
	private int totalVotes;
	private int participants;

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

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns endTime exactly as it was stored, with no parsing or formatting.
	 */
	public String getDeadlineText() {
		return endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Over: no more guesses are taken.
	 */
	public void setOver(boolean over) {
		this.over = over;
	}

	/**
	 * Only reflects setOver; the end time is never checked here.
	 */
	public boolean isExpired() {
		return over;
	}

	/**
	 * Finished: the result is known.
	 */
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setWinnerGuessId(String winnerGuessId) {
		this.winnerGuessId = winnerGuessId;
	}

	public String getResult() {
		return winnerGuessId;
	}

	public void setFirstTitle(String firstTitle) {
		this.firstTitle = firstTitle;
	}

	/**
	 * Writes the same field as setFirstTitle, so setFirstTitle("X") followed by setLabelA("Y")
	 * leaves getOption1Title() returning "Y".
	 */
	public void setLabelA(String label) {
		this.firstTitle = label;
	}

	public String getOption1Title() {
		return firstTitle;
	}

	public void setFirstTotalSum(int firstTotalSum) {
		this.firstTotalSum = firstTotalSum;
	}

	public int getAmount1() {
		return firstTotalSum;
	}

	public void setFirstTotalNum(int firstTotalNum) {
		this.firstTotalNum = firstTotalNum;
	}

	/**
	 * Shares firstTotalNum with setFirstTotalNum, so getVotes1 returns whichever value was set
	 * last.
	 */
	public void setVotesA(int votes) {
		this.firstTotalNum = votes;
	}

	public int getVotes1() {
		return firstTotalNum;
	}

	public void setFirstLocal(String firstLocal) {
		this.firstLocal = firstLocal;
	}

	public void setFirstGuessId(String firstGuessId) {
		this.firstGuessId = firstGuessId;
	}

	public String getFirstGuessId() {
		return firstGuessId;
	}

	public void setSecondTitle(String secondTitle) {
		this.secondTitle = secondTitle;
	}

	/**
	 * Shares secondTitle with setSecondTitle; the later call decides what getOption2Title returns.
	 */
	public void setLabelB(String label) {
		this.secondTitle = label;
	}

	public String getOption2Title() {
		return secondTitle;
	}

	public void setSecondTotalSum(int secondTotalSum) {
		this.secondTotalSum = secondTotalSum;
	}

	public int getAmount2() {
		return secondTotalSum;
	}

	public void setSecondTotalNum(int secondTotalNum) {
		this.secondTotalNum = secondTotalNum;
	}

	/**
	 * Shares secondTotalNum with setSecondTotalNum; the later call decides what getVotes2 returns.
	 */
	public void setVotesB(int votes) {
		this.secondTotalNum = votes;
	}

	public int getVotes2() {
		return secondTotalNum;
	}

	public void setSecondLocal(String secondLocal) {
		this.secondLocal = secondLocal;
	}

	public void setSecondGuessId(String secondGuessId) {
		this.secondGuessId = secondGuessId;
	}

	public void setMyGuessIds(String[] myGuessIds) {
		this.myGuessIds = myGuessIds;
	}

	public void setScoreA(String scoreA) {
		this.scoreA = scoreA;
	}

	public void setScoreB(String scoreB) {
		this.scoreB = scoreB;
	}

	public void setTotalVotes(int totalVotes) {
		this.totalVotes = totalVotes;
	}

	public void setParticipants(int participants) {
		this.participants = participants;
	}
}
