/*
 * Reads and writes cached topics without Room annotations; getTopics takes subjectId before
 * classId, the reverse of Api.getTopic.
 */
package com.nornero.smartclass.database.dao;

import com.nornero.smartclass.model.Topic;

import java.util.List;

/**
 * Implemented by TopicDao_Impl.
 */
public interface TopicDao {

    void insert(Topic topic);

    List<Topic> getTopics(int subjectId, int classId);
}
