/*
 * Room data-access interface whose one method writes a User and replaces any row with a clashing
 * key.
 */
package com.nornero.smartclass.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.nornero.smartclass.model.User;

@Dao
public interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(User user);
}
