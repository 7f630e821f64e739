/*
 * Room row for a saved notes file. It is Serializable, so a whole Download can travel in an Intent
 * extra, which DownloadedNotesTest reads under "download".
 */
package com.nornero.smartclass.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A saved notes file: filepath is relative to external storage.
 */
@Entity(tableName = "downloads")
public class Download implements Serializable {
    /**
     * The constructor leaves this at 0, so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String topicName;
    private String filepath;

    /**
     * Room fills topicName and filepath through these parameters and id through setId.
     */
    public Download(String topicName, String filepath) {
        this.topicName = topicName;
        this.filepath = filepath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getFilepath() {
        return filepath;
    }
}
