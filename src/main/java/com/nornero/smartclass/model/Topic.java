/*
 * Room row and Serializable value for one topic's notes. It holds the topic's place (level, class
 * and subject), its names, file, overview, price and server timestamps. Topics come back from
 * Api.getTopic and are cached through TopicDao for offline lists.
 */
package com.nornero.smartclass.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A topic's notes. Stored in "topics" through TopicDao_Impl; classes and subject come with the
 * server's answer and are not stored.
 */
@Entity(tableName = "topics")
public class Topic implements Serializable {
    /**
     * Server-given and not generated, so writing a topic with the same id meets the same primary
     * key.
     */
    @PrimaryKey
    private int id;
    /**
     * levelId, classId and subjectId give the topic's place in the level, class and subject lists.
     */
    private int userId;
    private int levelId;
    private int classId;
    private int subjectId;
    private String topicName;
    private String topicSubName;
    private String fileName;
    private String overview;
    /**
     * Kept as the text received, not a number, so no arithmetic or currency handling happens here.
     */
    private String price;
    /**
     * The three timestamps are strings as received, and nothing here parses them.
     */
    private String deletedAt;
    private String createdAt;
    private String updatedAt;
    @Ignore
    private Classes classes;
    @Ignore
    private Subject subject;

    /**
     * Only the name and price are set; ids stay 0 and the other text fields null until the setters
     * run. Room must reach every stored field through a constructor parameter or a setter, so a
     * new column needs one of them.
     */
    public Topic(String topicName, String price) {
        this.topicName = topicName;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getTopicSubName() {
        return topicSubName;
    }

    public void setTopicSubName(String topicSubName) {
        this.topicSubName = topicSubName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getPrice() {
        return price;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Classes getClasses() {
        return classes;
    }

    public Subject getSubject() {
        return subject;
    }
}
