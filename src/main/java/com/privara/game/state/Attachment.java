/*
 * Carries a file attachment's path, thumbnail, MIME type, extension, checksum, label, type, size
 * and duration, and every string getter returns an empty string in place of null. A second set of
 * game-style accessors reads and writes the same fields, so the two views share state: setting a
 * game name changes getPath, and getId, getGameId and getType all return one value.
 */
package com.privara.game.state;

public class Attachment {
    private String path, thumbnail, mimeType, extension, checksum, label;
    /**
     * The = 0 initializer applies to durationSeconds alone; type and sizeBytes take the int
     * default, which is also 0.
     */
    private int type, sizeBytes, durationSeconds = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        // Null maps to "" here, and getName and getTitle read through this getter, so they never
        // return null either.
        return path == null ? "" : path;
    }

    public void setSizeBytes(int sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail == null ? "" : thumbnail;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType == null ? "" : mimeType;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension == null ? "" : extension;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum == null ? "" : checksum;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label == null ? "" : label;
    }

    public int getSizeBytes() {
        return sizeBytes;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    // The game brief keeps its id in type, its name in path, its icon in label, its package
    // name in thumbnail and its download URL in mimeType (GameManager, GameDao, GameRecord).
    public void setGameName(String gameName) {
        // Overwrites path, so a later setPath replaces the game name, and the reverse.
        this.path = gameName;
    }

    public void setIconUrl(String iconUrl) {
        this.label = iconUrl;
    }

    public int getGameId() {
        return type;
    }

    public int getId() {
        return type;
    }

    public String getName() {
        return getPath();
    }

    public String getTitle() {
        return getPath();
    }

    public String getIconUrl() {
        return getLabel();
    }

    public String getImageUrl() {
        // Same value as getIconUrl; setIconUrl and setLabel both write the label field it reads.
        return getLabel();
    }

    public String getPackageName() {
        return getThumbnail();
    }
}
