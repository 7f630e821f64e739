/*
 * Room row and Serializable value for one class of a level, filled from the backend's answer and
 * cached so ClassDao can list a level offline.
 */
package com.nornero.smartclass.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "classes")
public class Classes implements Serializable {
    /**
     * Not generated: the server's id is kept, so REPLACE inserts update the same row.
     */
    @PrimaryKey
    private int id;
    /**
     * The value ClassDao.getClasses filters on and Api.getClasses sends.
     */
    private int levelId;
    private String className;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
