/*
 * Implements the Room database that holds a single friends table: it builds the open helper that
 * creates, validates and drops the schema, empties the table on request, and lazily hands out one
 * shared FriendDao. The open helper's delegate runs createAllTables on a new database file,
 * onValidateSchema to check the table layout, and onOpen on each open, which stores the connection
 * and starts invalidation tracking before any user callbacks run.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Volatile so that a DAO published under the lock in friendDao is seen fully built by threads
     * that read it without locking.
     */
    private volatile FriendDao _friendDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only the friends table is watched, with no shadow tables and no views, so invalidation
        // observers hear only of changes to that table.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "friends");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 3 is the schema version Room checks against the file; the two strings after the
        // delegate are the identity hash, which must equal the value written into
        // room_master_table, and the legacy hash that Room also accepts.
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `friends` (`friendUid` INTEGER NOT NULL, `phone` TEXT, `remark` TEXT, `nickname` TEXT, `avatar` TEXT, `sex` TEXT, `signature` TEXT, PRIMARY KEY(`friendUid`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Storing the identity hash lets later opens compare it with the hash passed to
                // RoomOpenHelper and detect a schema mismatch.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f12789b48504a55c6717e55bfa113655')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `friends`");
                // The callback list is read into a local so the null check and the iteration see
                // the same list; callbacks learn of the destructive migration only after the table
                // is dropped.
                List mCallbacks = AppDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    Iterator iterator = mCallbacks.iterator();
                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List mCallbacks = AppDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    Iterator iterator = mCallbacks.iterator();
                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The connection is stored and the tracker initialised before user callbacks run,
                // so a callback that queries or observes already sees a working database.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                List mCallbacks = AppDatabase_Impl.this.mCallbacks;
                if (mCallbacks != null) {
                    Iterator iterator = mCallbacks.iterator();
                    while (iterator.hasNext()) {
                        ((RoomDatabase.Callback) iterator.next()).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap friends = new HashMap(7);
                // Column arguments are name, type, not-null flag, primary-key position, default
                // value and an origin flag; friendUid is the only key column, at position 1.
                friends.put("friendUid", new Column("friendUid", "INTEGER", true, 1, null, 1));
                friends.put("phone", new Column("phone", "TEXT", false, 0, null, 1));
                friends.put("remark", new Column("remark", "TEXT", false, 0, null, 1));
                friends.put("nickname", new Column("nickname", "TEXT", false, 0, null, 1));
                friends.put("avatar", new Column("avatar", "TEXT", false, 0, null, 1));
                friends.put("sex", new Column("sex", "TEXT", false, 0, null, 1));
                friends.put("signature", new Column("signature", "TEXT", false, 0, null, 1));
                HashSet keys = new HashSet(0);
                HashSet indices = new HashSet(0);
                TableInfo expected = new TableInfo("friends", friends, keys, indices);
                TableInfo existing = TableInfo.read(db, "friends");
                // Any difference in columns, types, nullability or keys fails validation, and the
                // message puts the expected and found definitions side by side.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "friends(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.db.FriendEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "f12789b48504a55c6717e55bfa113655", "b1a90eda2850161144f51524c98b74b3");
        Context context = config.context;
        SupportSQLiteOpenHelper.Configuration params = SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(config.name)
                .callback(openHelper)
                .build();
        // The Room helper is installed as the SQLite callback, so the delegate hooks above run
        // when the factory's helper opens the database named in config.
        return config.sqliteOpenHelperFactory.create(params);
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming can block, so calling this from the main thread throws.
        this.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = this.getOpenHelper().getWritableDatabase();

        try {
            this.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `friends`");
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
            // The checkpoint runs after the transaction ends so the WAL content is written back
            // before VACUUM rebuilds the file; VACUUM is skipped while an outer transaction is
            // still open because SQLite refuses it inside one.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }

        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap converters = new HashMap<Class<?>, List<Class<?>>>();
        // FriendDao_Impl reports an empty list, so FriendDao is registered as needing no
        // converters.
        converters.put(FriendDao.class, FriendDao_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public FriendDao friendDao() {
        FriendDao friendDao;
        // Double-checked locking: the unlocked read skips the lock once the DAO exists, and the
        // second check under the lock stops two threads from each building one.
        if (this._friendDao != null) {
            return this._friendDao;
        } else {
            synchronized(this) {
                if (this._friendDao == null) {
                    this._friendDao = new FriendDao_Impl(this);
                }

                friendDao = this._friendDao;
            }

            return friendDao;
        }
    }
}
