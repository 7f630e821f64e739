/*
 * Stores and reads Topic rows in the `topics` table of a Room database. The constructor builds one
 * insertion adapter that holds the INSERT OR REPLACE statement and maps each Topic field to its
 * placeholder. insert runs that adapter inside a transaction. getTopics runs a filtered SELECT and
 * copies each cursor row back into a new Topic. Both methods use the RoomDatabase passed to the
 * constructor. The column list in the INSERT and the binding order in bind must stay in step,
 * position for position.
 */
package com.nornero.smartclass.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.nornero.smartclass.model.Topic;

import java.util.ArrayList;
import java.util.List;

public final class TopicDao_Impl implements TopicDao {
  private final RoomDatabase db;

  /**
   * Built once per DAO and reused for every insert, so the SQL text and binding logic live in one
   * place.
   */
  private final EntityInsertionAdapter<Topic> __insertionAdapterOfTopic;

  public TopicDao_Impl(RoomDatabase _db) {
    this.db = _db;
    this.__insertionAdapterOfTopic = new EntityInsertionAdapter<Topic>(_db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with an existing key is deleted and the new one
        // written in its place, so inserting the same topic twice leaves one row.
        return "INSERT OR REPLACE INTO `topics`(`id`,`userId`,`levelId`,`classId`,`subjectId`,`topicName`,`topicSubName`,`fileName`,`overview`,`price`,`deletedAt`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Topic value) {
        // Placeholders are 1-based and follow the column list. Positions 1 (id) to 5 (subjectId)
        // are bound as integers. Positions 6 (topicName) to 13 (updatedAt) are bound as text.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        stmt.bindLong(3, value.getLevelId());
        stmt.bindLong(4, value.getClassId());
        stmt.bindLong(5, value.getSubjectId());
        // Android's SQLite bindString does not accept null, so each text field is checked first
        // and SQL NULL is bound in its place.
        if (value.getTopicName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTopicName());
        }
        if (value.getTopicSubName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTopicSubName());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileName());
        }
        if (value.getOverview() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOverview());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(10);
        } else {
          // Price is stored as text, not as a number, matching the String getter.
          stmt.bindString(10, value.getPrice());
        }
        if (value.getDeletedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDeletedAt());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getUpdatedAt());
        }
      }
    };
  }

  @Override
  public void insert(Topic topic) {
    // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
    // finally therefore commits on success and rolls back on failure.
    db.beginTransaction();
    try {
      __insertionAdapterOfTopic.insert(topic);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<Topic> getTopics(int subjectId, int classId) {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM topics WHERE subjectId = ? AND classId=?";
    // Takes a pooled query with two argument slots. It must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, subjectId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, classId);
    final Cursor _cursor = db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow throws
      // if the table lacks one of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfLevelId = _cursor.getColumnIndexOrThrow("levelId");
      final int _cursorIndexOfClassId = _cursor.getColumnIndexOrThrow("classId");
      final int _cursorIndexOfSubjectId = _cursor.getColumnIndexOrThrow("subjectId");
      final int _cursorIndexOfTopicName = _cursor.getColumnIndexOrThrow("topicName");
      final int _cursorIndexOfTopicSubName = _cursor.getColumnIndexOrThrow("topicSubName");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfOverview = _cursor.getColumnIndexOrThrow("overview");
      final int _cursorIndexOfPrice = _cursor.getColumnIndexOrThrow("price");
      final int _cursorIndexOfDeletedAt = _cursor.getColumnIndexOrThrow("deletedAt");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfUpdatedAt = _cursor.getColumnIndexOrThrow("updatedAt");
      // Sized to the row count up front. No matches gives an empty list, not null.
      final List<Topic> _result = new ArrayList<Topic>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Topic _item;
        final String _tmpTopicName;
        _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        final String _tmpPrice;
        _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        // Only topicName and price go through the constructor. Every other column is applied
        // through a setter below.
        _item = new Topic(_tmpTopicName,_tmpPrice);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final int _tmpLevelId;
        _tmpLevelId = _cursor.getInt(_cursorIndexOfLevelId);
        _item.setLevelId(_tmpLevelId);
        final int _tmpClassId;
        _tmpClassId = _cursor.getInt(_cursorIndexOfClassId);
        _item.setClassId(_tmpClassId);
        final int _tmpSubjectId;
        _tmpSubjectId = _cursor.getInt(_cursorIndexOfSubjectId);
        _item.setSubjectId(_tmpSubjectId);
        final String _tmpTopicSubName;
        _tmpTopicSubName = _cursor.getString(_cursorIndexOfTopicSubName);
        _item.setTopicSubName(_tmpTopicSubName);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpOverview;
        _tmpOverview = _cursor.getString(_cursorIndexOfOverview);
        _item.setOverview(_tmpOverview);
        final String _tmpDeletedAt;
        _tmpDeletedAt = _cursor.getString(_cursorIndexOfDeletedAt);
        _item.setDeletedAt(_tmpDeletedAt);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpUpdatedAt;
        _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
        _item.setUpdatedAt(_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool in finally, so both are freed
      // even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
