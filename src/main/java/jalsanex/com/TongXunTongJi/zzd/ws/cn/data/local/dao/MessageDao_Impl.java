/*
 * Stores, changes and reads chat message rows in the SQLite table `messages` through Room, mapping
 * each row to and from a nineteen-field LocalMessage. The constructor builds one insertion adapter
 * and nine reusable write statements around the shared RoomDatabase. Most write methods take one
 * of those statements, bind their arguments, run it inside a transaction that commits only when
 * marked successful, and hand the statement back in a finally block. Read methods bind arguments
 * into a pooled RoomSQLiteQuery, look up each column position by name once, copy every cursor row
 * into a new LocalMessage, then close the cursor and release the query. Every method that touches
 * the database first checks that it is not running inside a coroutine-based Room transaction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage;

import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  // All transactions, statement compilation and queries go through this one database, and every
  // helper below is created against it, so no method here can reach a different database.
  private final RoomDatabase __db;

  // Turns a LocalMessage into the nineteen positional parameters of an INSERT OR REPLACE. Both
  // insert and insertAll use it, so a message written on its own and one written in a batch are
  // bound in exactly the same way.
  private final EntityInsertionAdapter<LocalMessage> __insertionAdapterOfLocalMessage;

  // Each SharedSQLiteStatement field holds one fixed SQL string whose compiled form is reused. A
  // method acquires it, binds, executes and releases it in a finally block, which frees it for the
  // next call even after an exception.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Backs clearByChatId, which removes every row of one chat in a single statement.
  private final SharedSQLiteStatement __preparedStmtOfClearByChatId;

  // Backs revokeMessage, which sets a flag on the row and keeps the row itself.
  private final SharedSQLiteStatement __preparedStmtOfRevokeMessage;

  private final SharedSQLiteStatement __preparedStmtOfMarkReadById;

  private final SharedSQLiteStatement __preparedStmtOfMarkVoiceReadById;

  // The two uuid-keyed statements change rows by uuid rather than by id, so they can reach a row
  // whatever id it currently holds.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByUuid;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFailReasonByUuid;

  // The two sender-info statements share one CASE pattern and differ only in their WHERE clause:
  // one is limited to a single chat, the other applies to a sender across all chats.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSenderInfoForChat;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSenderInfoForUser;

  // Only builds the helpers and runs no SQL. Each helper gets its SQL from createQuery when it is
  // first acquired, so a broken query string surfaces on the first call that uses it, not here.
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalMessage = new EntityInsertionAdapter<LocalMessage>(__db) {
      @Override
      public String createQuery() {
        // Under INSERT OR REPLACE, a new row that clashes with an existing one on the primary key
        // or a unique column deletes the old row before inserting. Re-inserting a clashing message
        // therefore overwrites every column instead of raising a constraint error. The column
        // order here fixes the parameter numbers used in bind.
        return "INSERT OR REPLACE INTO `messages` (`id`,`chatId`,`msgType`,`content`,`sendId`,`receiverId`,`createdAt`,`sendUserName`,`avatarUrl`,`isRevoked`,`isRead`,`voiceUnread`,`mediaPath`,`duration`,`fileSize`,`fileName`,`failReason`,`status`,`uuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMessage value) {
        // Parameter numbers follow the column list in createQuery: 1 is id and 19 is uuid. Adding
        // or moving a column means renumbering every bind below, and the constructor call in each
        // reader, to match.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatId());
        stmt.bindLong(3, value.getMsgType());
        // Text fields can be null, so each one chooses between bindNull and bindString. The
        // numeric fields are passed straight to bindLong with no null check.
        if (value.getContent() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getContent());
        }
        stmt.bindLong(5, value.getSendId());
        stmt.bindLong(6, value.getReceiverId());
        // createdAt is bound here and read back with getLong, keeping its full 64-bit range; the
        // int fields are only widened to long for binding.
        stmt.bindLong(7, value.getCreatedAt());
        if (value.getSendUserName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSendUserName());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAvatarUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so isRevoked is stored as 1 or 0. Readers turn any nonzero
        // value back into true.
        _tmp = value.isRevoked() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        // isRead and voiceUnread are plain integers, not booleans, so whatever number the entity
        // holds is written as it is. Elsewhere markReadById writes 1 into isRead and
        // markVoiceReadById writes 2 into voiceUnread.
        stmt.bindLong(11, value.isRead());
        stmt.bindLong(12, value.getVoiceUnread());
        if (value.getMediaPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMediaPath());
        }
        stmt.bindLong(14, value.getDuration());
        stmt.bindLong(15, value.getFileSize());
        if (value.getFileName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFileName());
        }
        // failReason and status are stored as the entity holds them; after insertion they are
        // usually changed through the uuid-keyed updates instead of a full re-insert.
        stmt.bindLong(17, value.getFailReason());
        stmt.bindLong(18, value.getStatus());
        // uuid may be bound as NULL. A row with a NULL uuid can never be found by getMessageByUuid
        // or reached by the uuid updates, because `uuid = ?` is never true against NULL in SQL.
        if (value.getUuid() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getUuid());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose id equals the bound value. An id that matches no row deletes
        // nothing and raises no error.
        final String _query = "DELETE FROM messages WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearByChatId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes all rows of the chat, including any with a negative id, in one statement.
        final String _query = "DELETE FROM messages WHERE chatId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRevokeMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the row, its content and all other columns, and only sets isRevoked. Calling it
        // again leaves the value at 1.
        final String _query = "UPDATE messages SET isRevoked = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkReadById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets isRead to 1 whatever it was before, so repeated calls give the same result.
        final String _query = "UPDATE messages SET isRead = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkVoiceReadById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Writes the fixed value 2 into voiceUnread. The value is set outright, not decremented,
        // so calling it twice leaves the same state as calling it once.
        final String _query = "UPDATE messages SET voiceUnread = 2 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new status and parameter 2 the uuid, matching the bind order in
        // updateStatusByUuid. Every row that shares the uuid is updated.
        final String _query = "UPDATE messages SET status = ? WHERE uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFailReasonByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same shape as the status update, but only failReason changes; status keeps its stored
        // value.
        final String _query = "UPDATE messages SET failReason = ? WHERE uuid = ?";
        return _query;
      }
    };
    // Null or empty name/avatar values leave the stored ones unchanged
    this.__preparedStmtOfUpdateSenderInfoForChat = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Each value appears three times in the SQL: in the NULL test, in the empty-string test
        // and as the new value. It must therefore be bound to three consecutive parameters.
        // Example: name "" and avatar "a.png" keep the stored name and set avatarUrl to "a.png" on
        // rows matching chatId (parameter 7) and sendId (parameter 8).
        final String _query = "UPDATE messages SET sendUserName = CASE WHEN ? IS NULL OR ? = '' THEN sendUserName ELSE ? END, avatarUrl = CASE WHEN ? IS NULL OR ? = '' THEN avatarUrl ELSE ? END WHERE chatId = ? AND sendId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSenderInfoForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same CASE logic without the chat filter, so the sender's name and avatar change on
        // matching rows in every chat; sendId is parameter 7.
        final String _query = "UPDATE messages SET sendUserName = CASE WHEN ? IS NULL OR ? = '' THEN sendUserName ELSE ? END, avatarUrl = CASE WHEN ? IS NULL OR ? = '' THEN avatarUrl ELSE ? END WHERE sendId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(LocalMessage message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalMessage.insert(message);
      // Marks the work as successful. Without this line endTransaction would roll the insert back
      // even when it succeeded.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<LocalMessage> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalMessage.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing in the outer finally returns the shared statement even when execution fails.
      // Otherwise it would stay checked out, and later deletes could not reuse it.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteByIds(List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM messages WHERE id IN (");
    final int _inputSize = ids.size();
    // one placeholder per id
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // SQLite limits how many parameters one statement may bind, so a very long id list can make
    // this compile step fail before anything is deleted.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Unboxing each Integer to int throws NullPointerException on a null element. That happens
    // before the transaction begins, so no row is deleted.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Only the execution runs inside the transaction; compiling and binding already happened
    // outside it, so a failure there never opens one.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearByChatId(int chatId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearByChatId.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfClearByChatId.release(_stmt);
    }
  }

  @Override
  public void revokeMessage(int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRevokeMessage.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRevokeMessage.release(_stmt);
    }
  }

  @Override
  public void markReadById(int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkReadById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkReadById.release(_stmt);
    }
  }

  @Override
  public void markVoiceReadById(int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkVoiceReadById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkVoiceReadById.release(_stmt);
    }
  }

  @Override
  public void updateStatusByUuid(String uuid, int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusByUuid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindString(_argIndex, uuid);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateStatusByUuid.release(_stmt);
    }
  }

  @Override
  public void updateFailReasonByUuid(String uuid, int failReason) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFailReasonByUuid.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, failReason);
    _argIndex = 2;
    _stmt.bindString(_argIndex, uuid);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFailReasonByUuid.release(_stmt);
    }
  }

  @Override
  public void updateSenderInfoForChat(int chatId, int sendId, String sendUserName,
      String avatarUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSenderInfoForChat.acquire();
    int _argIndex = 1;
    if (sendUserName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sendUserName);
    }
    _argIndex = 2;
    if (sendUserName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sendUserName);
    }
    _argIndex = 3;
    if (sendUserName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sendUserName);
    }
    _argIndex = 4;
    if (avatarUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarUrl);
    }
    _argIndex = 5;
    if (avatarUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarUrl);
    }
    _argIndex = 6;
    if (avatarUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarUrl);
    }
    _argIndex = 7;
    // chatId and sendId fill the last two positions, so only rows of this chat sent by this sender
    // are touched.
    _stmt.bindLong(_argIndex, chatId);
    _argIndex = 8;
    _stmt.bindLong(_argIndex, sendId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateSenderInfoForChat.release(_stmt);
    }
  }

  @Override
  public void updateSenderInfoForUser(int sendId, String sendUserName, String avatarUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSenderInfoForUser.acquire();
    int _argIndex = 1;
    if (sendUserName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sendUserName);
    }
    _argIndex = 2;
    if (sendUserName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sendUserName);
    }
    _argIndex = 3;
    if (sendUserName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sendUserName);
    }
    _argIndex = 4;
    if (avatarUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarUrl);
    }
    _argIndex = 5;
    if (avatarUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarUrl);
    }
    _argIndex = 6;
    if (avatarUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, avatarUrl);
    }
    _argIndex = 7;
    // The only filter is sendId at position 7. Binding a wrong index here would leave the WHERE
    // parameter unbound.
    _stmt.bindLong(_argIndex, sendId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateSenderInfoForUser.release(_stmt);
    }
  }

  @Override
  public List<LocalMessage> getMessagesByChatId(int chatId) {
    final String _sql = "SELECT * FROM messages WHERE chatId = ? ORDER BY createdAt ASC";
    // Takes a query object with one argument slot from Room's pool; the finally block releases it
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if any of the nineteen columns is missing, so the whole read fails instead of returning
      // partial objects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      // The list is presized to the cursor's row count, so it does not have to grow while it is
      // filled.
      final List<LocalMessage> _result = new ArrayList<LocalMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalMessage _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        // Only the text columns are checked with isNull, so they can come back as null; integer
        // columns are read with no null check.
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRevoked);
        // Any nonzero stored value reads as revoked, so a row holding 2 in isRevoked still becomes
        // true.
        _tmpIsRevoked = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        // The argument order must match the LocalMessage constructor exactly. Several neighbouring
        // arguments share a type, such as sendId and receiverId, so a swap here would still
        // compile and put values in the wrong fields.
        _item = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws part way through
      // the loop.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalMessage> getMessagesByIds(List<Integer> ids) {
    StringBuilder _stringBuilder = new StringBuilder("SELECT * FROM messages WHERE id IN (");
    final int _inputSize = ids.size();
    // one placeholder per id
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument slot per id, matching the placeholders just appended; an empty list builds `IN
    // ()` with no arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Arguments are bound in list order to positions 1 to n, and a null element fails unboxing
    // here, before the query runs.
    for (int _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final List<LocalMessage> _result = new ArrayList<LocalMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalMessage _item_1;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRevoked);
        _tmpIsRevoked = _tmp_1 != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item_1 = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalMessage> getTempMessagesByChatId(int chatId) {
    final String _sql = "SELECT * FROM messages WHERE chatId = ? AND id < 0 ORDER BY createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    // The check comes after binding but before the query, the same order as in the other readers.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final List<LocalMessage> _result = new ArrayList<LocalMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalMessage _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRevoked);
        _tmpIsRevoked = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalMessage> getMessagesByChatIdBetween(int chatId, long startTime, long endTime) {
    final String _sql = "SELECT * FROM messages WHERE chatId = ? AND createdAt >= ? AND createdAt < ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    // startTime goes to parameter 2 (the >= bound) and endTime to parameter 3 (the < bound);
    // swapping them would empty the result.
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final List<LocalMessage> _result = new ArrayList<LocalMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalMessage _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRevoked);
        _tmpIsRevoked = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalMessage> getMessagesByType(int chatId, int msgType) {
    final String _sql = "SELECT * FROM messages WHERE chatId = ? AND msgType = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, msgType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final List<LocalMessage> _result = new ArrayList<LocalMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalMessage _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRevoked);
        _tmpIsRevoked = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalMessage> searchMessages(int chatId, String keywordPattern) {
    final String _sql = "SELECT * FROM messages WHERE chatId = ? AND (content LIKE ? OR fileName LIKE ?) ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    _argIndex = 2;
    // The same pattern is bound twice because the SQL has two placeholders, one for content and
    // one for fileName. A NULL in one column does not block a match on the other.
    _statement.bindString(_argIndex, keywordPattern);
    _argIndex = 3;
    _statement.bindString(_argIndex, keywordPattern);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final List<LocalMessage> _result = new ArrayList<LocalMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalMessage _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRevoked);
        _tmpIsRevoked = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LocalMessage> searchAllMessages(String keywordPattern, int limit) {
    final String _sql = "SELECT * FROM messages WHERE (content LIKE ? OR fileName LIKE ?) AND msgType NOT IN (0, 8) ORDER BY createdAt DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, keywordPattern);
    _argIndex = 2;
    _statement.bindString(_argIndex, keywordPattern);
    _argIndex = 3;
    // The limit is bound as the third parameter, after both copies of the pattern, matching the
    // placeholder order in the SQL.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final List<LocalMessage> _result = new ArrayList<LocalMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalMessage _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRevoked);
        _tmpIsRevoked = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocalMessage getMessageByUuid(String uuid) {
    final String _sql = "SELECT * FROM messages WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, uuid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfSendId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendId");
      final int _cursorIndexOfReceiverId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiverId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfSendUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "sendUserName");
      final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
      final int _cursorIndexOfIsRevoked = CursorUtil.getColumnIndexOrThrow(_cursor, "isRevoked");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final int _cursorIndexOfVoiceUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceUnread");
      final int _cursorIndexOfMediaPath = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPath");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFailReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failReason");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final LocalMessage _result;
      // moveToFirst returns false when no row matched, and that case is the only path to a null
      // result.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final int _tmpMsgType;
        _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final int _tmpSendId;
        _tmpSendId = _cursor.getInt(_cursorIndexOfSendId);
        final int _tmpReceiverId;
        _tmpReceiverId = _cursor.getInt(_cursorIndexOfReceiverId);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpSendUserName;
        if (_cursor.isNull(_cursorIndexOfSendUserName)) {
          _tmpSendUserName = null;
        } else {
          _tmpSendUserName = _cursor.getString(_cursorIndexOfSendUserName);
        }
        final String _tmpAvatarUrl;
        if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
          _tmpAvatarUrl = null;
        } else {
          _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        }
        final boolean _tmpIsRevoked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsRevoked);
        _tmpIsRevoked = _tmp != 0;
        final int _tmpIsRead;
        _tmpIsRead = _cursor.getInt(_cursorIndexOfIsRead);
        final int _tmpVoiceUnread;
        _tmpVoiceUnread = _cursor.getInt(_cursorIndexOfVoiceUnread);
        final String _tmpMediaPath;
        if (_cursor.isNull(_cursorIndexOfMediaPath)) {
          _tmpMediaPath = null;
        } else {
          _tmpMediaPath = _cursor.getString(_cursorIndexOfMediaPath);
        }
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        final int _tmpFailReason;
        _tmpFailReason = _cursor.getInt(_cursorIndexOfFailReason);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _result = new LocalMessage(_tmpId,_tmpChatId,_tmpMsgType,_tmpContent,_tmpSendId,_tmpReceiverId,_tmpCreatedAt,_tmpSendUserName,_tmpAvatarUrl,_tmpIsRevoked,_tmpIsRead,_tmpVoiceUnread,_tmpMediaPath,_tmpDuration,_tmpFileSize,_tmpFileName,_tmpFailReason,_tmpStatus,_tmpUuid);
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
  public Integer getLastMessageId(int chatId) {
    final String _sql = "SELECT MAX(id) FROM messages WHERE chatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        // A NULL maximum becomes null instead of 0, so an empty chat can be told apart from one
        // whose largest id is 0.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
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
  public Integer getChatIdByUserId(int userId) {
    final String _sql = "SELECT DISTINCT chatId FROM messages WHERE sendId = ? OR receiverId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every column maps to a string or a number, so no type converters are needed and the list is
  // always empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
