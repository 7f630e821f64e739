/*
 * Caches classes and lists those of one level.
 */
package com.nornero.smartclass.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.nornero.smartclass.model.Classes;

import java.util.List;

@Dao
public interface ClassDao {

    /**
     * REPLACE overwrites a cached class with the same id, so reloading a level does not duplicate
     * rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Classes classes);

    /**
     * Returns an empty list, not null, when the level has nothing cached.
     */
    @Query("SELECT * FROM classes WHERE levelId = :levelId")
    List<Classes> getClasses(int levelId);
}
