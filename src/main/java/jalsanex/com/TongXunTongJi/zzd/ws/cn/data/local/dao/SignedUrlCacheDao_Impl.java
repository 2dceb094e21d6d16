/*
 * Stores and looks up signed URLs, keyed by their raw URL, in the signed_url_cache table. The
 * constructor builds one insertion adapter and three reusable delete statements, all tied to the
 * same RoomDatabase. Each write method acquires its statement, binds its arguments, runs it inside
 * a transaction and releases it again. getSignedUrl reads at most one row and maps it into a
 * SignedUrlCache, or returns null when nothing matches. Every method calls
 * assertNotSuspendingTransaction before it touches the database.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.SignedUrlCache;

import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class SignedUrlCacheDao_Impl implements SignedUrlCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SignedUrlCache> __insertionAdapterOfSignedUrlCache;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public SignedUrlCacheDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR REPLACE, an insert that conflicts with an existing row's uniqueness
    // constraint replaces that row instead of failing.
    this.__insertionAdapterOfSignedUrlCache = new EntityInsertionAdapter<SignedUrlCache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `signed_url_cache` (`rawUrl`,`signedUrl`,`expiresAt`,`createdAt`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SignedUrlCache entity) {
        // Placeholders are 1-based and follow the column list in the query: rawUrl, signedUrl,
        // expiresAt, createdAt.
        statement.bindString(1, entity.getRawUrl());
        statement.bindString(2, entity.getSignedUrl());
        statement.bindLong(3, entity.getExpiresAt());
        statement.bindLong(4, entity.getCreatedAt());
      }
    };
    // A SharedSQLiteStatement is compiled once and reused, so every acquire() below is paired with
    // a release() in a finally block.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM signed_url_cache WHERE rawUrl = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict. With now = 1000, a row with expiresAt 999 is deleted and a row
        // with expiresAt 1000 is kept.
        final String _query = "DELETE FROM signed_url_cache WHERE expiresAt < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM signed_url_cache";
        return _query;
      }
    };
  }

  /**
   * The list is empty because every column maps directly to a String or a long.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final SignedUrlCache cache) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only when the insert returns normally. If the insert
    // throws, endTransaction rolls the write back instead of committing it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSignedUrlCache.insert(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String rawUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, rawUrl);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement is released in the outer finally, so it goes back for reuse even when the
      // delete or the transaction throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteExpired(final long now) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    int _argIndex = 1;
    // now must use the same units as the stored expiresAt values, because the two are compared
    // directly.
    _stmt.bindLong(_argIndex, now);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public SignedUrlCache getSignedUrl(final String rawUrl) {
    // LIMIT 1 keeps the lookup to a single row even if more than one row matched.
    final String _sql = "SELECT * FROM signed_url_cache WHERE rawUrl = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, rawUrl);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column indexes are looked up by name instead of position, and the call throws if a column
      // is missing from the result.
      final int _cursorIndexOfRawUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "rawUrl");
      final int _cursorIndexOfSignedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "signedUrl");
      final int _cursorIndexOfExpiresAt = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresAt");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final SignedUrlCache _result;
      // moveToFirst returns false on an empty cursor, which is how a cache miss becomes a null
      // result.
      if (_cursor.moveToFirst()) {
        final String _tmpRawUrl;
        _tmpRawUrl = _cursor.getString(_cursorIndexOfRawUrl);
        final String _tmpSignedUrl;
        _tmpSignedUrl = _cursor.getString(_cursorIndexOfSignedUrl);
        final long _tmpExpiresAt;
        _tmpExpiresAt = _cursor.getLong(_cursorIndexOfExpiresAt);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result = new SignedUrlCache(_tmpRawUrl,_tmpSignedUrl,_tmpExpiresAt,_tmpCreatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed on every path, including when mapping the row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
