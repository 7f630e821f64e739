/*
 * Saves CategoryDownload rows and reads one back by topic id.
 */
package com.nornero.smartclass.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.nornero.smartclass.model.CategoryDownload;

@Dao
public interface CategoryDownloadDao {

    /**
     * REPLACE overwrites the row with the same topicId, the primary key, so each topic keeps at
     * most one saved entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CategoryDownload categoryDownload);

    /**
     * Returns null when no row has this topicId.
     */
    @Query("SELECT * FROM category_downloads WHERE topicId = :topicId")
    CategoryDownload getDownload(int topicId);
}
