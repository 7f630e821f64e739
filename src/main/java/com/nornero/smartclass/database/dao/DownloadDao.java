/*
 * Records saved notes files and lists them all.
 */
package com.nornero.smartclass.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.nornero.smartclass.model.Download;

import java.util.List;

@Dao
public interface DownloadDao {

    /**
     * id is generated, so each insert with id 0 adds a new row; REPLACE only acts when an existing
     * id is passed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Download download);

    /**
     * There is no ORDER BY, so SQLite guarantees no order for the rows.
     */
    @Query("SELECT * FROM downloads")
    List<Download> getDownload();
}
