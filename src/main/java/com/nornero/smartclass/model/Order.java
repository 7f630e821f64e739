/*
 * Room row and request body for an order, tying a user to a topic's notes with a reference and a
 * status. The constructor leaves id at 0 until setId or a parsed answer sets it.
 */
package com.nornero.smartclass.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * An order of a topic's notes. fileId is the topic's id; the server attaches the topic, which is
 * not stored.
 */
@Entity(tableName = "orders")
public class Order implements Serializable {
    /**
     * Not generated, so under OrderDao's REPLACE insert, orders that share an id keep only the
     * last one written.
     */
    @PrimaryKey
    private int id;
    private int userId;
    private int fileId;
    private String reference;
    private String status;
    /**
     * Room skips this column, so an Order read from the table has a null topic; it also has no
     * setter.
     */
    @Ignore
    private Topic topic;

    /**
     * Room fills these four columns through the parameters and id through setId.
     */
    public Order(int userId, int fileId, String reference, String status) {
        this.userId = userId;
        this.fileId = fileId;
        this.reference = reference;
        this.status = status;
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

    public int getFileId() {
        return fileId;
    }

    public String getReference() {
        return reference;
    }

    public String getStatus() {
        return status;
    }

    public Topic getTopic() {
        return topic;
    }
}
