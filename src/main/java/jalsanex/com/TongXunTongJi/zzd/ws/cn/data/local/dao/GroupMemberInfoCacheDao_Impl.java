/*
 * Stores and reads per-chat member records (name, remark, optional avatar URL, last-update time)
 * in the group_member_info_cache table, on top of Room's RoomDatabase. Writes go through one
 * shared INSERT OR REPLACE adapter. Deletes go through one shared, reusable DELETE statement. Each
 * write runs in its own transaction. Each read binds its arguments into a pooled RoomSQLiteQuery
 * and maps cursor columns by name into GroupMemberInfoCache objects. It then closes the cursor and
 * releases the statement in a finally block. Every method blocks the calling thread and first
 * checks that it is not running inside a suspending transaction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupMemberInfoCache;

import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GroupMemberInfoCacheDao_Impl implements GroupMemberInfoCacheDao {
  /**
   * Database that owns every transaction and query here; the insertion adapter and the delete
   * statement built in the constructor are both tied to it.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once and reused; bind must fill placeholders 1 to 6 in the same column order that
   * createQuery lists them.
   */
  private final EntityInsertionAdapter<GroupMemberInfoCache> __insertionAdapterOfGroupMemberInfoCache;

  /**
   * Shared compiled DELETE; every acquire in deleteByChatId must be matched by a release, so later
   * calls can reuse the statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByChatId;

  public GroupMemberInfoCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupMemberInfoCache = new EntityInsertionAdapter<GroupMemberInfoCache>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts with a stored key removes the old row and writes
        // this one, instead of failing the insert.
        return "INSERT OR REPLACE INTO `group_member_info_cache` (`chatId`,`userId`,`name`,`remark`,`avatarUrl`,`lastUpdated`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupMemberInfoCache value) {
        stmt.bindLong(1, value.getChatId());
        stmt.bindLong(2, value.getUserId());
        // Only avatarUrl gets a null check, so name and remark are bound directly and must be
        // non-null here.
        stmt.bindString(3, value.getName());
        stmt.bindString(4, value.getRemark());
        // A null avatarUrl is stored as SQL NULL, and the isNull checks in the readers turn it
        // back into null rather than a string.
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAvatarUrl());
        }
        stmt.bindLong(6, value.getLastUpdated());
      }
    };
    this.__preparedStmtOfDeleteByChatId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM group_member_info_cache WHERE chatId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final GroupMemberInfoCache cache) {
    // Room's guard throws if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The row commits only if setTransactionSuccessful is reached; an exception skips it, and
    // endTransaction then rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupMemberInfoCache.insert(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<GroupMemberInfoCache> caches) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so one failing row discards the entire batch; an
      // empty list commits with no change.
      __insertionAdapterOfGroupMemberInfoCache.insert(caches);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByChatId(final int chatId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the try, and the outer finally returns it to the shared
    // slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChatId.acquire();
    int _argIndex = 1;
    // The bound chatId selects every member row of that chat, so one call clears the whole chat's
    // cache.
    _stmt.bindLong(_argIndex, chatId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByChatId.release(_stmt);
    }
  }

  @Override
  public GroupMemberInfoCache getMember(final int chatId, final int userId) {
    final String _sql = "SELECT * FROM group_member_info_cache WHERE chatId = ? AND userId = ?";
    // Pooled statement sized for two arguments: chatId at index 1 and userId at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // A null cancellation signal means this query cannot be cancelled once started.
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Indexes are resolved by column name once, before any row is read; a missing column throws
      // rather than reading the wrong field.
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final GroupMemberInfoCache _result;
      // Only the first row is used; when no row matches, the result is null, so callers must
      // handle an uncached member.
      if (_cursor.moveToFirst()) {
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        final String _tmpAvatarUrl;
        // Without this check, getString would be called on a NULL column; the explicit branch
        // keeps a missing avatar as null.
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _result = new GroupMemberInfoCache(_tmpChatId,_tmpUserId,_tmpName,_tmpRemark,_tmpAvatarUrl,_tmpLastUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupMemberInfoCache> getMembers(final int chatId, final List<Integer> userIds) {
    // The IN list is sized at call time: for userIds [5, 9] the SQL ends in IN (?,?) and takes 3
    // arguments, chatId first.
    StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM group_member_info_cache WHERE chatId = ? AND userId IN (");
    final int _inputSize = userIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for chatId plus one for each user id; the bind loop below must fill exactly this
    // many.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    for (Integer _item : userIds) {
      // Each Integer is unboxed for bindLong, so a null entry in userIds throws
      // NullPointerException.
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      // There is no ORDER BY, so rows come back in SQLite's order; user ids with no cached row are
      // simply absent from the list.
      final List<GroupMemberInfoCache> _result = new ArrayList<GroupMemberInfoCache>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupMemberInfoCache _item_1;
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _item_1 = new GroupMemberInfoCache(_tmpChatId,_tmpUserId,_tmpName,_tmpRemark,_tmpAvatarUrl,_tmpLastUpdated);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupMemberInfoCache> getMembersByChatId(final int chatId, final int limit) {
    // Most recently updated first, capped by limit: limit 20 returns at most the 20 newest rows of
    // the chat.
    final String _sql = "SELECT * FROM group_member_info_cache WHERE chatId = ? ORDER BY lastUpdated DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final List<GroupMemberInfoCache> _result = new ArrayList<GroupMemberInfoCache>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupMemberInfoCache _item;
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final long _tmpLastUpdated;
        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        _item = new GroupMemberInfoCache(_tmpChatId,_tmpUserId,_tmpName,_tmpRemark,_tmpAvatarUrl,_tmpLastUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps straight to int, long or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
