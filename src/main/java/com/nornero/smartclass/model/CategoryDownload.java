package com.nornero.smartclass.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A topic's notes saved from the home tabs, found again by topic id when offline.
 */
@Entity(tableName = "category_downloads")
public class CategoryDownload {
    @PrimaryKey
    private int topicId;
    private String topicName;
    private String filepath;

    public CategoryDownload(int topicId, String topicName, String filepath) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.filepath = filepath;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getFilepath() {
        return filepath;
    }
}
