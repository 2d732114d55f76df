/*
 * Holds a chat user's profile on top of ImEntity: the integer userId, nickname, avatar, level and
 * experience, location, remark and blocked flag. Status and email are not stored here but map onto
 * ImEntity's relation and account. Every display name comes from getNickName with its fallback.
 */
package com.privara.module.user;

import com.privara.im.entity.ImEntity;

public class User extends ImEntity {
    /**
     * Presence codes 0 to 6; getStatus and setStatus below go through ImEntity's relation rather
     * than the status field.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 2;
    public static final int STATUS_BUSY = 3;
    public static final int STATUS_AWAY = 4;
    public static final int STATUS_INVISIBLE = 5;
    public static final int STATUS_BLOCKED = 6;

    /**
     * sex starts at 0, which matches neither gender code, until setSex is called.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
	
	/**
	 * -1 marks a user created without an id; getUid and getUserId both return this field.
	 */
	private int userId = -1;
	/**
	 * Starts empty rather than null, so getNickName returns an empty string, not the fallback,
	 * until a nickname is set.
	 */
	private String nickName = "";
	private String avatar = null;
	private String birthday = null;
	private String mobile = null;
	private String hobby =null;
	private String summary = null;
	private int sex = 0;
	private String levelName = null;
	private String signature = null;
	private int experience = 0;
	/**
	 * Defaults to 100000 until setLevelMax is called.
	 */
	private int levelMax = 100000;
	private String roomName = null;
	private int status = -1;
	/**
	 * -1 until setLastActive is called.
	 */
	private long lastActive = -1;
	private boolean blocked;
	private String province;
	private String city;
	private String remark;
	private int level;

    public User() {
    }

    public User(int userId) {
        this.userId = userId;
    }
	
	public void setLastActive(long lastActive) {
		this.lastActive = lastActive;
	}

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLevelMax(int levelMax) {
        this.levelMax = levelMax;
    }

    public String getRemark() {
        return remark;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public String getCity() {
        return city;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The status the contact screens show (1 friend, 2 stranger, 4 request sent, 5 request
     * received, 6 phone contact) is the relation IMService and UserCenter keep.
     */
    public void setStatus(int status) {
        // Writes the relation held by ImEntity; the status field of this class is left untouched.
        setRelation(status);
    }

    public String getSignature() {
        return signature;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getUserId() {
        return userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getLevelMax() {
        return levelMax;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getNickName() {
        // Only a null nickname falls back to the fixed prefix plus userId, so user 42 after
        // setNickName(null) shows that prefix followed by 42; an empty nickname is returned as is.
        return nickName == null ? "用户"+userId : nickName;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHobby() {
        return hobby;
    }

    public String getSummary() {
        return summary;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getExperience() {
        return experience;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getStatus() {
        // Reads back what setStatus wrote, the ImEntity relation.
        return getRelation();
    }

    public long getLastActive() {
        return lastActive;
    }

    public int getUid() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    /**
     * AccountDao stores this value in its imaccount column: it is the IM account.
     */
    public String getEmail() {
        return getAccount();
    }

    public void setEmail(String email) {
        // Stores the value as the ImEntity account, so getEmail returns exactly what was set here.
        setAccount(email);
    }

    /**
     * Label and user name are both the nickname, with the same null fallback.
     */
    public String getLabel() {
        return getNickName();
    }

    public String getUserName() {
        return getNickName();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Produces one line ending in a newline, for example [uid:42] [nick:Ann] [IM:...] with the
        // ImEntity IM id last; the nickname shown goes through the fallback.
        sb.append("[uid:")
                .append(getUserId())
                .append("] ")
                .append("[nick:")
                .append(getNickName())
                .append("] ")
                .append("[IM:")
                .append(getImId())
                .append("]\n");
        return sb.toString();
    }
}
