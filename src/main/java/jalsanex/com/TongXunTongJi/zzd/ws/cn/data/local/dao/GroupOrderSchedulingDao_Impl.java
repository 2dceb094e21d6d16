/*
 * Caches group order-scheduling records per chat in the group_order_scheduling_local table and
 * reads them back. upsertAll writes a list through one INSERT OR REPLACE adapter, so re-saving a
 * record that conflicts on a stored key overwrites it. listByChatId and findById run bound SELECT
 * statements and rebuild GroupOrderSchedulingLocal objects field by field. Most fields are
 * nullable and use paired bindNull and isNull handling, so a null field comes back as null. id,
 * chatId and the two epoch fields are always written as values. Each read closes its cursor and
 * releases its pooled statement in finally, even when mapping throws.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao;

import android.database.Cursor;
import androidx.room.util.CursorUtil;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GroupOrderSchedulingDao_Impl implements GroupOrderSchedulingDao {
  /**
   * Database shared by the insertion adapter and every query and transaction in this DAO.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert for all 14 columns; bind indexes 1 to 14 must follow the column order in
   * createQuery.
   */
  private final EntityInsertionAdapter<GroupOrderSchedulingLocal> __insertionAdapterOfGroupOrderSchedulingLocal;

  public GroupOrderSchedulingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupOrderSchedulingLocal = new EntityInsertionAdapter<GroupOrderSchedulingLocal>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns every insert into an upsert: a row conflicting with a stored key is
        // deleted and rewritten with the new values.
        return "INSERT OR REPLACE INTO `group_order_scheduling_local` (`id`,`chatId`,`type`,`status`,`initiator`,`price`,`num`,`money`,`refundNum`,`refundMoney`,`createdAt`,`closeAt`,`createdAtEpoch`,`updatedAtEpoch`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupOrderSchedulingLocal value) {
        // id is bound with bindString without a null check, so each record passed in needs a
        // non-null id.
        stmt.bindString(1, value.getId());
        stmt.bindLong(2, value.getChatId());
        // type and status are boxed Integers: null becomes SQL NULL, and any other value is bound
        // as a long.
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getType());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getStatus());
        }
        if (value.getInitiator() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInitiator());
        }
        // price, num, money and the refund fields are bound as the exact strings given; this code
        // does no numeric parsing or formatting.
        if (value.getPrice() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPrice());
        }
        if (value.getNum() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getNum());
        }
        if (value.getMoney() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMoney());
        }
        if (value.getRefundNum() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRefundNum());
        }
        if (value.getRefundMoney() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRefundMoney());
        }
        // createdAt and closeAt are kept as text alongside the epoch fields; only createdAtEpoch
        // is used for ordering in this DAO.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCreatedAt());
        }
        if (value.getCloseAt() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getCloseAt());
        }
        // The epoch fields are primitives, so they are always bound; listByChatId sorts on
        // createdAtEpoch.
        stmt.bindLong(13, value.getCreatedAtEpoch());
        stmt.bindLong(14, value.getUpdatedAtEpoch());
      }
    };
  }

  @Override
  public void upsertAll(final List<GroupOrderSchedulingLocal> list) {
    // Room's check throws if this blocking write is called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The entire list is written in one transaction: a failure on any element rolls back every
      // element, and an empty list changes nothing.
      __insertionAdapterOfGroupOrderSchedulingLocal.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GroupOrderSchedulingLocal> listByChatId(final int chatId) {
    // Newest createdAtEpoch first; records with the same epoch are ordered by id descending, so
    // the result order is stable across calls.
    final String _sql = "SELECT * FROM group_order_scheduling_local WHERE chatId = ? ORDER BY createdAtEpoch DESC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // chatId is bound as a long into the single placeholder; the pooled statement is released in
    // finally.
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      // All 14 indexes are resolved by name before reading rows, so a schema without one of these
      // columns throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "initiator");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfRefundNum = CursorUtil.getColumnIndexOrThrow(_cursor, "refundNum");
      final int _cursorIndexOfRefundMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "refundMoney");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfCloseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closeAt");
      final int _cursorIndexOfCreatedAtEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpoch");
      final int _cursorIndexOfUpdatedAtEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpoch");
      // Sized to the row count; a chat with no records yields an empty list, not null.
      final List<GroupOrderSchedulingLocal> _result = new ArrayList<GroupOrderSchedulingLocal>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupOrderSchedulingLocal _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final Integer _tmpType;
        // Cursor.getInt returns 0 for a NULL column, so without this check a missing type would
        // read back as 0 instead of null.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final String _tmpInitiator;
        // The same isNull-first pattern repeats for every nullable text field, keeping NULL
        // distinct from any stored string.
        if (_cursor.isNull(_cursorIndexOfInitiator)) {
          _tmpInitiator = null;
        } else {
          _tmpInitiator = _cursor.getString(_cursorIndexOfInitiator);
        }
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        final String _tmpNum;
        if (_cursor.isNull(_cursorIndexOfNum)) {
          _tmpNum = null;
        } else {
          _tmpNum = _cursor.getString(_cursorIndexOfNum);
        }
        final String _tmpMoney;
        if (_cursor.isNull(_cursorIndexOfMoney)) {
          _tmpMoney = null;
        } else {
          _tmpMoney = _cursor.getString(_cursorIndexOfMoney);
        }
        final String _tmpRefundNum;
        if (_cursor.isNull(_cursorIndexOfRefundNum)) {
          _tmpRefundNum = null;
        } else {
          _tmpRefundNum = _cursor.getString(_cursorIndexOfRefundNum);
        }
        final String _tmpRefundMoney;
        if (_cursor.isNull(_cursorIndexOfRefundMoney)) {
          _tmpRefundMoney = null;
        } else {
          _tmpRefundMoney = _cursor.getString(_cursorIndexOfRefundMoney);
        }
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        final String _tmpCloseAt;
        if (_cursor.isNull(_cursorIndexOfCloseAt)) {
          _tmpCloseAt = null;
        } else {
          _tmpCloseAt = _cursor.getString(_cursorIndexOfCloseAt);
        }
        final long _tmpCreatedAtEpoch;
        _tmpCreatedAtEpoch = _cursor.getLong(_cursorIndexOfCreatedAtEpoch);
        final long _tmpUpdatedAtEpoch;
        _tmpUpdatedAtEpoch = _cursor.getLong(_cursorIndexOfUpdatedAtEpoch);
        // Constructor arguments follow the same 14-column order used by the insert adapter.
        _item = new GroupOrderSchedulingLocal(_tmpId,_tmpChatId,_tmpType,_tmpStatus,_tmpInitiator,_tmpPrice,_tmpNum,_tmpMoney,_tmpRefundNum,_tmpRefundMoney,_tmpCreatedAt,_tmpCloseAt,_tmpCreatedAtEpoch,_tmpUpdatedAtEpoch);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupOrderSchedulingLocal findById(final String id) {
    // LIMIT 1 stops after one match; this method reads only that row.
    final String _sql = "SELECT * FROM group_order_scheduling_local WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_statement, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfInitiator = CursorUtil.getColumnIndexOrThrow(_cursor, "initiator");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfNum = CursorUtil.getColumnIndexOrThrow(_cursor, "num");
      final int _cursorIndexOfMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "money");
      final int _cursorIndexOfRefundNum = CursorUtil.getColumnIndexOrThrow(_cursor, "refundNum");
      final int _cursorIndexOfRefundMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "refundMoney");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfCloseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closeAt");
      final int _cursorIndexOfCreatedAtEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtEpoch");
      final int _cursorIndexOfUpdatedAtEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAtEpoch");
      final GroupOrderSchedulingLocal _result;
      // If no row has this id, moveToFirst fails and the method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final int _tmpChatId;
        _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
        final Integer _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getInt(_cursorIndexOfType);
        }
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final String _tmpInitiator;
        if (_cursor.isNull(_cursorIndexOfInitiator)) {
          _tmpInitiator = null;
        } else {
          _tmpInitiator = _cursor.getString(_cursorIndexOfInitiator);
        }
        final String _tmpPrice;
        if (_cursor.isNull(_cursorIndexOfPrice)) {
          _tmpPrice = null;
        } else {
          _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
        }
        final String _tmpNum;
        if (_cursor.isNull(_cursorIndexOfNum)) {
          _tmpNum = null;
        } else {
          _tmpNum = _cursor.getString(_cursorIndexOfNum);
        }
        final String _tmpMoney;
        if (_cursor.isNull(_cursorIndexOfMoney)) {
          _tmpMoney = null;
        } else {
          _tmpMoney = _cursor.getString(_cursorIndexOfMoney);
        }
        final String _tmpRefundNum;
        if (_cursor.isNull(_cursorIndexOfRefundNum)) {
          _tmpRefundNum = null;
        } else {
          _tmpRefundNum = _cursor.getString(_cursorIndexOfRefundNum);
        }
        final String _tmpRefundMoney;
        if (_cursor.isNull(_cursorIndexOfRefundMoney)) {
          _tmpRefundMoney = null;
        } else {
          _tmpRefundMoney = _cursor.getString(_cursorIndexOfRefundMoney);
        }
        final String _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        }
        final String _tmpCloseAt;
        if (_cursor.isNull(_cursorIndexOfCloseAt)) {
          _tmpCloseAt = null;
        } else {
          _tmpCloseAt = _cursor.getString(_cursorIndexOfCloseAt);
        }
        final long _tmpCreatedAtEpoch;
        _tmpCreatedAtEpoch = _cursor.getLong(_cursorIndexOfCreatedAtEpoch);
        final long _tmpUpdatedAtEpoch;
        _tmpUpdatedAtEpoch = _cursor.getLong(_cursorIndexOfUpdatedAtEpoch);
        // Built only when a row exists; every nullable field has already been mapped, keeping NULL
        // as null.
        _result = new GroupOrderSchedulingLocal(_tmpId,_tmpChatId,_tmpType,_tmpStatus,_tmpInitiator,_tmpPrice,_tmpNum,_tmpMoney,_tmpRefundNum,_tmpRefundMoney,_tmpCreatedAt,_tmpCloseAt,_tmpCreatedAtEpoch,_tmpUpdatedAtEpoch);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column maps to a String, Integer, int or long, so no type converters are required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
