/*
 * Data holder for a titled collection with owner, artwork, flags, rating, a list of Reply tracks
 * and a user module reference. Most members are plain getters and setters. addTrack and
 * removeTrack are the only ones that change two fields together, keeping size in step with the
 * tracks list, while setTracks and setSize each change only their own field. getTracks returns the
 * stored list itself, so callers who edit it bypass the size count.
 */
package com.privara.model3;

import java.util.ArrayList;
import java.util.List;

public class CommentCallback {
    private String creator;     //创建人
    private boolean isPublic;   //是否公共
    private String coverUrl;    //封面的地址
    private boolean featured;   //是主打
    private int duration;
    private String artist;
    private List<String> tags;
    private List<String> genres;
    private String owner;       //所有者
    private String subtitle;    //子标题
    private boolean explicit;
    private int rating;         //评分
    private boolean locked;
    private String image;
    private String description;//描述
    private String title;      //标题
    /**
     * Starts at -1, below any valid list index, until setSelectedIndex is called.
     */
    private int selectedIndex = -1;  //选择的索引
    private com.privara.module.user.User module;
    /**
     * size matches the track count only as far as addTrack and removeTrack maintain it; totalCount
     * is a separate value set from outside.
     */
    private int size;
    private int totalCount;
    private List<Reply> tracks;

    public int getTotalCount() {
        return totalCount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Defaults to false; only setEditable changes it.
     */
    private boolean editable = false;

    public void addTrack(Reply reply){
        // Example: on a fresh object, two calls leave size at 2 and a two-element list that was
        // created on the first call.
        size++;
        // The list is created lazily, so an object that never received a track returns null from
        // getTracks unless setTracks supplied a list.
        if(tracks == null)
            tracks = new ArrayList<Reply>();
        tracks.add(reply);
    }

    public void setModule(com.privara.module.user.User modulebean) {
        this.module = modulebean;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setGenres(List<String> genres) {
        this.genres = genres;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public void setTotalCount(int totalCount){
        this.totalCount = totalCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setExplicit(boolean mExplicit) {
        this.explicit = mExplicit;
    }


    public String getTitle() {
        return title;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Replaces the list without touching size, so size keeps its old value unless setSize is also
     * called.
     */
    public void setTracks(List<Reply> tracks) {
        this.tracks = tracks;
    }

    public void setPublic(boolean mPublic) {
        isPublic = mPublic;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getImage() {
        return image;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getDescription() {
        return description;
    }
    public void removeTrack(int index) {
        // A null list or an out-of-range index does nothing, so size never drops for a removal
        // that did not happen; for example, index 3 on a three-element list is ignored.
        if(tracks != null && index >= 0 && index < tracks.size()){
            size--;
            tracks.remove(index);
        }
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getRating() {
        return rating;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCoverUrl(String cover_url) {
        this.coverUrl = cover_url;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public String getOwner() {
        return owner;
    }

    public String getArtist() {
        return artist;
    }

    public List<String> getGenres() {
        return genres;
    }

    public List<String> getTags() {
        return tags;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isFeatured() {
        return featured;
    }

    public int getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }

    public List<Reply> getTracks() {
        return tracks;
    }

    public boolean isEditable() {
        return editable;
    }


    /**
     * Returns the same User reference that was passed to setModule.
     */
    public com.privara.module.user.User getModule() {
        return this.module;
    }


}
