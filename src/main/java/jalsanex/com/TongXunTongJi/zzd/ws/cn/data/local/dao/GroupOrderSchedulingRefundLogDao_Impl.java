/*
 * Keeps a log of refund changes on scheduled orders in group_order_scheduling_refund_log_local.
 * Each entry holds the chat, the schedule id, a timestamp, and the old and new refund count and
 * money as text. insert adds one entry in its own transaction through an INSERT OR IGNORE adapter.
 * An id of 0 is passed through nullif, so the database assigns the key. listByChatId returns a
 * chat's entries newest first and releases its cursor and statement in finally.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingRefundLogLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GroupOrderSchedulingRefundLogDao_Impl implements GroupOrderSchedulingRefundLogDao {
  private final RoomDatabase __db;

  /**
   * Single reusable insert; bind fills placeholders 1 to 8 in the column order written in
   * createQuery.
   */
  private final EntityInsertionAdapter<GroupOrderSchedulingRefundLogLocal> __insertionAdapterOfGroupOrderSchedulingRefundLogLocal;

  public GroupOrderSchedulingRefundLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupOrderSchedulingRefundLogLocal = new EntityInsertionAdapter<GroupOrderSchedulingRefundLogLocal>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database generates the key, while a
        // nonzero id such as 42 is stored as 42. OR IGNORE skips a conflicting row silently
        // instead of throwing.
        return "INSERT OR IGNORE INTO `group_order_scheduling_refund_log_local` (`id`,`chatId`,`scheduleId`,`createdAtEpoch`,`oldRefundNum`,`newRefundNum`,`oldRefundMoney`,`newRefundMoney`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupOrderSchedulingRefundLogLocal value) {
        // id is a primitive long, so 0 is the value that means no id has been assigned yet.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatId());
        // scheduleId is bound without a null check, so each log entry must carry one.
        stmt.bindString(3, value.getScheduleId());
        stmt.bindLong(4, value.getCreatedAtEpoch());
        // The four before-and-after values are nullable strings; null is stored as SQL NULL.
        if (value.getOldRefundNum() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOldRefundNum());
        }
        if (value.getNewRefundNum() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNewRefundNum());
        }
        if (value.getOldRefundMoney() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOldRefundMoney());
        }
        if (value.getNewRefundMoney() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getNewRefundMoney());
        }
      }
    };
  }

  @Override
  public void insert(final GroupOrderSchedulingRefundLogLocal log) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An ignored conflict is not an error, so the transaction still commits with no row added.
      __insertionAdapterOfGroupOrderSchedulingRefundLogLocal.insert(log);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GroupOrderSchedulingRefundLogLocal> listByChatId(final int chatId) {
    // Newest createdAtEpoch first, with ties broken by id descending; a chat with no entries
    // yields an empty list.
    final String _sql = "SELECT * FROM group_order_scheduling_refund_log_local WHERE chatId = ? ORDER BY createdAtEpoch DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleId");
      final int _cursorIndexOfCreatedAtEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpoch");
      final int _cursorIndexOfOldRefundNum = CursorUtil.getColumnIndexOrThrow(_cursor, "oldRefundNum");
      final int _cursorIndexOfNewRefundNum = CursorUtil.getColumnIndexOrThrow(_cursor, "newRefundNum");
      final int _cursorIndexOfOldRefundMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "oldRefundMoney");
      final int _cursorIndexOfNewRefundMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "newRefundMoney");
      final List<GroupOrderSchedulingRefundLogLocal> _result = new ArrayList<GroupOrderSchedulingRefundLogLocal>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupOrderSchedulingRefundLogLocal _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final String _tmpScheduleId;
        _tmpScheduleId = _cursor.getString(_cursorIndexOfScheduleId);
        final long _tmpCreatedAtEpoch;
        _tmpCreatedAtEpoch = _cursor.getLong(_cursorIndexOfCreatedAtEpoch);
        final String _tmpOldRefundNum;
        // Checking isNull first keeps an absent old or new value as null instead of passing a NULL
        // column to getString.
        if (_cursor.isNull(_cursorIndexOfOldRefundNum)) {
          _tmpOldRefundNum = null;
        } else {
          _tmpOldRefundNum = _cursor.getString(_cursorIndexOfOldRefundNum);
        }
        final String _tmpNewRefundNum;
        if (_cursor.isNull(_cursorIndexOfNewRefundNum)) {
          _tmpNewRefundNum = null;
        } else {
          _tmpNewRefundNum = _cursor.getString(_cursorIndexOfNewRefundNum);
        }
        final String _tmpOldRefundMoney;
        if (_cursor.isNull(_cursorIndexOfOldRefundMoney)) {
          _tmpOldRefundMoney = null;
        } else {
          _tmpOldRefundMoney = _cursor.getString(_cursorIndexOfOldRefundMoney);
        }
        final String _tmpNewRefundMoney;
        if (_cursor.isNull(_cursorIndexOfNewRefundMoney)) {
          _tmpNewRefundMoney = null;
        } else {
          _tmpNewRefundMoney = _cursor.getString(_cursorIndexOfNewRefundMoney);
        }
        _item = new GroupOrderSchedulingRefundLogLocal(_tmpId,_tmpChatId,_tmpScheduleId,_tmpCreatedAtEpoch,_tmpOldRefundNum,_tmpNewRefundNum,_tmpOldRefundMoney,_tmpNewRefundMoney);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters are needed, since every field is a long, int or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
