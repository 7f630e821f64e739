/*
 * Writes orders to the local table; no read query is declared.
 */
package com.nornero.smartclass.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import com.nornero.smartclass.model.Order;

@Dao
public interface OrderDao {

    /**
     * REPLACE overwrites any stored order with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Order order);
}
