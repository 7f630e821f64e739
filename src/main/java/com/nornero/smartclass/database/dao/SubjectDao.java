/*
 * Caches subjects and lists those of one class.
 */
package com.nornero.smartclass.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.nornero.smartclass.model.Subject;

import java.util.List;

@Dao
public interface SubjectDao {

    /**
     * REPLACE overwrites a cached subject with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Subject subject);

    /**
     * Returns an empty list when the class has nothing cached.
     */
    @Query("SELECT * FROM subjects WHERE classId = :classId")
    List<Subject> getSubjects(int classId);
}
