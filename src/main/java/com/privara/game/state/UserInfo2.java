/*
 * Plain user profile record with contact details, bio, city, avatar URL, level, gender and follow
 * and post counts, read and written through accessors with no checks or derived values.
 */
package com.privara.game.state;

public class UserInfo2 {
    private String nickname, email, phone, bio, city, avatarUrl;
    private int level, gender, following, followers, posts;
    /**
     * verified starts false and visible true; every other field takes the default of its type.
     */
    private boolean verified = false, visible = true;

    /**
     * Leaves all fields at their defaults, so the string getters return null until set.
     */
    public UserInfo2() {
    }

    /**
     * Sets only nickname, email and phone; the counts stay 0 and visible stays true.
     */
    public UserInfo2(String nickname, String email, String phone) {
        this.nickname = nickname;
        this.email = email;
        this.phone = phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getBio() {
        return bio;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getGender() {
        // Returned as stored; this class gives the number no meaning of its own.
        return gender;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setFollowing(int following) {
        this.following = following;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getLevel() {
        return level;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public int getPosts() {
        return posts;
    }

    public boolean isVerified() {
        return verified;
    }
}
