/*
 * Records the state of one file: remote url, local path, size, MD5 string, a timestamp, and
 * whether it is completed and cached. Accessors only store and return, so keeping the flags
 * consistent with the path is up to the callers.
 */
package com.privara.model2;

public class FileInfo {

	/**
	 * An int, so a size above Integer.MAX_VALUE cannot be held.
	 */
	private int size;
	private boolean completed;
	private String localPath;
	private long timestamp;
    private String md5;
    private String url;
    private boolean cached;
    
    
	public String getUrl() {
		return url;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public void setCached(boolean cached) {
		this.cached = cached;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public int getSize() {
		return size;
	}
	public boolean isCompleted() {
		return completed;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public boolean isCached() {
		return cached;
	}
  
}
