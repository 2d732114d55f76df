/*
 * Holds a user's profile and counters, plus two derived display values: a gender label chosen from
 * four codes, and the follower count rendered in units of 10000. There are two public
 * constructors: one sets only userId, the other fills the identity fields and routes the rest
 * through a private all-fields constructor with null or 0 defaults. A few setters at the end serve
 * a different shape of data, with setImageUrl writing coverUrl.
 */
package com.privara.model;

public class UserProfile {

	/**
	 * Codes accepted by gender; getGenderLabel maps each to a fixed label.
	 */
	private static final int TYPE_OTAKU = 1;
	private static final int TYPE_BEAUTY = 2;
	private static final int TYPE_PRANK = 3;
	private static final int TYPE_OTHER = 4;

    private int userId;
    private int gender;
    private int age;
    private String nickname;
    private String avatarUrl;
	private String coverUrl;
	private String bio;
	private String city;
    private String hometown;
	private float rating;
	private int points;
    private String signature;
	private int rank, level, followingCount, followerCount;

    public UserProfile(int userId, int gender, String nickname,
			String avatarUrl, String city, String hometown, int followerCount) {
		// Passes null for signature, bio and coverUrl, 0f for rating, and 0 for age, rank and
		// followingCount; neither constructor sets points or level.
		this(userId, gender, nickname, avatarUrl, city, null, 0f, null, null, hometown, followerCount, 0, 0, 0);
	}

	public UserProfile(int userId) {
		this.userId = userId;
	}

	/**
	 * Arguments are positional and several share a type, so hometown must come after coverUrl and
	 * followerCount before age; swapping two strings still compiles.
	 */
	private UserProfile(int userId, int gender, String nickname,
			String avatarUrl, String city, String signature, float rating,
			String bio, String coverUrl, String hometown, int followerCount,
			int age, int rank, int followingCount) {
		this.userId = userId;
		this.gender = gender;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
		this.city = city;
		this.signature = signature;
		this.rating = rating;
		this.bio = bio;
		this.coverUrl = coverUrl;
		this.hometown = hometown;
		this.followerCount = followerCount;
		this.age = age;
		this.rank = rank;
		this.followingCount = followingCount;
	}

    public int getUserId() {
        return userId;
    }

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getNickname() {
		return nickname;
	}

	public void setFollowerCount(int followerCount) {
		this.followerCount = followerCount;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getCity() {
		return city;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getHometown() {
		return hometown;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public void setFollowingCount(int followingCount) {
		this.followingCount = followingCount;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * Same rule as the album play count: 10800 has remainder 800 so gives "1万次", 15600 gives
	 * (15600 - 600) / 10000 = "1.5万次", and anything up to 10000 is shown plainly, as in "9999次".
	 */
	public String formatFollowerCount() {
		return followerCount > 10000 ? (followerCount % 10000 < 1000 ? (followerCount / 10000) + "万次"
				: (followerCount - followerCount % 1000) / 10000.0F + "万次") : (followerCount + "次");
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getBio() {
		return bio;
	}

	public float getRating() {
		return rating;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getRank() {
		return rank;
	}

	public int getAge() {
		return age;
	}

	public String getSignature() {
		return signature;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public int getPoints() {
		return points;
	}

	public String getGenderLabel() {
		String label = "";
		// Any value outside 1 to 4, including the default 0 from the one-argument constructor,
		// leaves the label empty.
		switch (gender) {
		case TYPE_OTAKU:
			label = "宅男";
			break;
		case TYPE_BEAUTY:
			label = "美女";
			break;
		case TYPE_PRANK:
			label = "恶搞";
			break;
		case TYPE_OTHER:
			label = "其他";
			break;
		}
		return label;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Setters only; title, watchCount and updateTime are never read back within this class.
	 */
	private String title;
	private int watchCount;
	private String updateTime;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageUrl(String imageUrl) {
		this.coverUrl = imageUrl;
	}

	public void setWatchCount(int watchCount) {
		this.watchCount = watchCount;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
