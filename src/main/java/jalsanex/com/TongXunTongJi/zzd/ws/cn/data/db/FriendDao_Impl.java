/*
 * Implements the friend DAO with Room's statement helpers: reads map each friends row into a
 * FriendEntity, inserts go through one shared INSERT OR REPLACE adapter, and the two deletes reuse
 * cached statements. Every write runs inside a transaction that is marked successful only after
 * the statement completes, so an exception rolls it back, and every read closes its cursor and
 * releases its query in a finally block. Each method first asserts it is not inside a suspending
 * transaction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FriendDao_Impl implements FriendDao {

    private final RoomDatabase __db;

    /**
     * Binds one FriendEntity per execution of the insert statement, so an entity whose friendUid
     * already exists overwrites that whole row.
     */
    private final EntityInsertionAdapter<FriendEntity> __insertionAdapterOfFriendEntity;

    /**
     * Shared statements are compiled once and handed out by acquire; each must be released after
     * use so the next call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUid;

    public FriendDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfFriendEntity = new EntityInsertionAdapter<FriendEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a duplicate friendUid replace the stored row instead of
                // failing: inserting uid 5 twice leaves one row holding the second set of values.
                return "INSERT OR REPLACE INTO `friends` (`friendUid`,`phone`,`remark`,`nickname`,`avatar`,`sex`,`signature`) VALUES (?,?,?,?,?,?,?)";
            }

            // Placeholders are 1-based and follow the column order in the query above; each
            // nullable text field binds SQL NULL when its getter returns null rather than passing
            // null to bindString.
            public void bind(SupportSQLiteStatement statement, FriendEntity entity) {
                statement.bindLong(1, entity.getFriendUid());
                if (entity.getPhone() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getPhone());
                }
                if (entity.getRemark() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getRemark());
                }
                if (entity.getNickname() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getNickname());
                }
                if (entity.getAvatar() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getAvatar());
                }
                if (entity.getSex() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getSex());
                }
                if (entity.getSignature() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getSignature());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM friends";
            }
        };
        this.__preparedStmtOfDeleteByUid = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM friends WHERE friendUid = ?";
            }
        };
    }

    /**
     * No type converters are needed because every column binds as a long or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back for reuse even if beginTransaction or the delete throws.
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteAll.acquire();
        try {
            this.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override
    public void deleteByUid(int i) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__preparedStmtOfDeleteByUid.acquire();
        // The uid fills the single placeholder; a uid with no matching row deletes nothing and
        // raises no error.
        statement.bindLong(1, i);
        try {
            this.__db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfDeleteByUid.release(statement);
        }
    }

    @Override
    public List<FriendEntity> getAllFriends() {
        // The 0 is the number of bind arguments; rows come back sorted by nickname ascending, and
        // SQLite puts NULL nicknames first in that order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM friends ORDER BY nickname ASC", 0);
        this.__db.assertNotSuspendingTransaction();
        // The null argument means the query has no cancellation signal.
        Cursor cursor = this.__db.query(query, null);
        try {
            // Column indexes are looked up once by name before the loop, and a missing column
            // throws IllegalArgumentException instead of reading a wrong field.
            int friendUidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendUid");
            int phoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
            int remarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remark");
            int nicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
            int avatarIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
            int sexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sex");
            int signatureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signature");
            // Sized by getCount so the list never has to grow; an empty table yields an empty
            // list, not null.
            ArrayList<FriendEntity> friends = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Each text column is checked with isNull so that SQL NULL becomes Java null in
                // the entity.
                friends.add(new FriendEntity(cursor.getInt(friendUidIndex), cursor.isNull(phoneIndex) ? null : cursor.getString(phoneIndex), cursor.isNull(remarkIndex) ? null : cursor.getString(remarkIndex), cursor.isNull(nicknameIndex) ? null : cursor.getString(nicknameIndex), cursor.isNull(avatarIndex) ? null : cursor.getString(avatarIndex), cursor.isNull(sexIndex) ? null : cursor.getString(sexIndex), cursor.isNull(signatureIndex) ? null : cursor.getString(signatureIndex)));
            }
            return friends;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public FriendEntity getFriendByUid(int i) {
        // One bind argument, for the uid placeholder.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM friends WHERE friendUid = ?", 1);
        query.bindLong(1, i);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = this.__db.query(query, null);
        try {
            int friendUidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendUid");
            int phoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
            int remarkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remark");
            int nicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nickname");
            int avatarIndex = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
            int sexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sex");
            int signatureIndex = CursorUtil.getColumnIndexOrThrow(cursor, "signature");
            // Stays null when no row matches, so an unknown uid returns null; friendUid is the
            // primary key, so at most one row can match and only the first is read.
            FriendEntity friendEntity = null;
            String signature = null;
            if (cursor.moveToFirst()) {
                int friendUid = cursor.getInt(friendUidIndex);
                String phone = cursor.isNull(phoneIndex) ? null : cursor.getString(phoneIndex);
                String remark = cursor.isNull(remarkIndex) ? null : cursor.getString(remarkIndex);
                String nickname = cursor.isNull(nicknameIndex) ? null : cursor.getString(nicknameIndex);
                String avatar = cursor.isNull(avatarIndex) ? null : cursor.getString(avatarIndex);
                String sex = cursor.isNull(sexIndex) ? null : cursor.getString(sexIndex);
                if (!cursor.isNull(signatureIndex)) {
                    signature = cursor.getString(signatureIndex);
                }
                friendEntity = new FriendEntity(friendUid, phone, remark, nickname, avatar, sex, signature);
            }
            return friendEntity;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insert(FriendEntity friendEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfFriendEntity.insert(friendEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<FriendEntity> list) {
        this.__db.assertNotSuspendingTransaction();
        // The transaction makes the batch all-or-nothing: if inserting any row throws,
        // setTransactionSuccessful is skipped and none of the rows are kept.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfFriendEntity.insert((Iterable<FriendEntity>) list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
