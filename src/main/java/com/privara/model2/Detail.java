/*
 * Carries one content record (title, subject, body, author, source, status, note, score, publish
 * and archive flags, creation and update stamps, sort position) and links it to the Task it
 * belongs to. Every member is a plain field accessor, so values go in and come out unchanged.
 */
package com.privara.model2;

public class Detail {

	private String title;
	private String subject;
	private String content;
	private String author;
	private String source;
	/**
	 * Holds the Task object passed in, not a copy; later changes to that Task show through
	 * getTask().
	 */
	private Task task;
	/**
	 * Boxed Integer, so a missing score is null rather than 0; unboxing getScore() into an int
	 * throws NullPointerException when no score was set.
	 */
	private Integer score;
	private String status;
	private String note;
	/**
	 * Raw long values with no unit or clock applied here; both stay 0 until set.
	 */
	private long createdAt;
	private boolean published;
	private boolean archived;
	private long updatedAt;
	private int sortOrder;

    public String getTitle() {
        return title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getSubject() {
        return subject;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getScore() {
        return score;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Task getTask() {
        return task;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStatus() {
        return status;
    }

    public String getNote() {
        return note;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isPublished() {
        return published;
    }

    public boolean isArchived() {
        return archived;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getSortOrder() {
        return sortOrder;
    }

}
