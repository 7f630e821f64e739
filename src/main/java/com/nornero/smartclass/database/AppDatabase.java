/*
 * Declares the Room database over seven entity tables at schema version 1, with no schema file
 * exported, and hands out one DAO per table. Room generates the six abstract DAO getters, while
 * topicDao builds TopicDao_Impl around this database. Changing a listed entity's columns needs a
 * higher version and a migration, or Room rejects the existing database file when it opens it.
 */
package com.nornero.smartclass.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.nornero.smartclass.database.dao.CategoryDownloadDao;
import com.nornero.smartclass.database.dao.ClassDao;
import com.nornero.smartclass.database.dao.DownloadDao;
import com.nornero.smartclass.database.dao.OrderDao;
import com.nornero.smartclass.database.dao.SubjectDao;
import com.nornero.smartclass.database.dao.TopicDao;
import com.nornero.smartclass.database.dao.TopicDao_Impl;
import com.nornero.smartclass.database.dao.UserDao;
import com.nornero.smartclass.model.CategoryDownload;
import com.nornero.smartclass.model.Classes;
import com.nornero.smartclass.model.Download;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.model.Subject;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.model.User;

/**
 * The app's cache, "smartclass". TopicDao's implementation is written by hand (TopicDao_Impl).
 */
@Database(entities = {Topic.class, Classes.class, Subject.class, Order.class, Download.class,
        CategoryDownload.class, User.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Each call constructs a new TopicDao_Impl bound to this database; nothing here keeps or
    // reuses it.
    public TopicDao topicDao() {
        return new TopicDao_Impl(this);
    }

    // Abstract, so Room's generated subclass supplies the ClassDao implementation; the same holds
    // for the getters below.
    public abstract ClassDao classDao();

    public abstract SubjectDao subjectDao();

    public abstract OrderDao orderDao();

    public abstract DownloadDao downloadDao();

    public abstract CategoryDownloadDao categoryDownloadDao();

    public abstract UserDao userDao();
}
