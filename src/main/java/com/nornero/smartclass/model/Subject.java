/*
 * Room row and Serializable value for one subject of a class, cached so SubjectDao can list a
 * class's subjects offline.
 */
package com.nornero.smartclass.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "subjects")
public class Subject implements Serializable {
    /**
     * Server-given id: REPLACE inserts with the same id update one row.
     */
    @PrimaryKey
    private int id;
    /**
     * The column SubjectDao.getSubjects filters on.
     */
    private int classId;
    private String subjectName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
