/*
 * Defines the Room database for six local tables. It creates the schema on a new file, checks an
 * existing file's columns and indices on every open, and hands out one lazily built DAO per table.
 * createOpenHelper wraps a RoomOpenHelper delegate for schema version 9 in the open-helper factory
 * from the configuration. The delegate's onOpen stores the connection in mDatabase and starts the
 * invalidation tracker, which createInvalidationTracker builds over the same six table names. The
 * DAO accessors share this instance as their lock and pass it to each DAO implementation;
 * clearAllTables empties every table in one transaction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local;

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
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupMemberInfoCacheDao;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupMemberInfoCacheDao_Impl;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingDao;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingDao_Impl;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingRefundLogDao;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingRefundLogDao_Impl;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.MessageDao;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.MessageDao_Impl;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.SignedUrlCacheDao;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.SignedUrlCacheDao_Impl;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.UserInfoCacheDao;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.UserInfoCacheDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Raw List, Iterator and HashSet types are used for the callback loops and the empty foreign-key
 * sets, so unchecked warnings are silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stays null until messageDao() first runs. It is volatile so the unlocked null check in the
  // accessor sees a fully built instance once another thread has published it under the lock.
  private volatile MessageDao _messageDao;

  // Cache for userInfoCacheDao(), filled once under the same volatile double-checked pattern as
  // _messageDao.
  private volatile UserInfoCacheDao _userInfoCacheDao;

  // Cache for groupMemberInfoCacheDao(), filled once under the same pattern.
  private volatile GroupMemberInfoCacheDao _groupMemberInfoCacheDao;

  // Cache for signedUrlCacheDao(), filled once under the same pattern.
  private volatile SignedUrlCacheDao _signedUrlCacheDao;

  // Cache for groupOrderSchedulingDao(), filled once under the same pattern.
  private volatile GroupOrderSchedulingDao _groupOrderSchedulingDao;

  // Cache for groupOrderSchedulingRefundLogDao(), filled once under the same pattern.
  private volatile GroupOrderSchedulingRefundLogDao _groupOrderSchedulingRefundLogDao;

  // Builds the delegate that RoomOpenHelper drives on create, upgrade and open. It then asks the
  // configured factory for a SupportSQLiteOpenHelper that routes its lifecycle calls through that
  // delegate, so every table and check below depends on this helper being used.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The 9 is the schema version. Any change to the CREATE statements or to the expected maps in
    // onValidateSchema needs a new version and a way to move old files to it; otherwise existing
    // installs fail validation on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        // messages keys on id as a plain INTEGER primary key without AUTOINCREMENT, so rows keep
        // whatever id the inserter supplies. The nullable TEXT columns are the only ones that
        // accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `content` TEXT, `sendId` INTEGER NOT NULL, `receiverId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `sendUserName` TEXT, `avatarUrl` TEXT, `isRevoked` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `voiceUnread` INTEGER NOT NULL, `mediaPath` TEXT, `duration` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `fileName` TEXT, `failReason` INTEGER NOT NULL, `status` INTEGER NOT NULL, `uuid` TEXT, PRIMARY KEY(`id`))");
        // One cached row per userId. name and remark are NOT NULL, so an insert carrying null for
        // either is rejected by SQLite.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user_info_cache` (`userId` INTEGER NOT NULL, `name` TEXT NOT NULL, `remark` TEXT NOT NULL, `avatarUrl` TEXT, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // The composite key (chatId, userId) lets the same user have one cached row per chat
        // instead of one overall.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_member_info_cache` (`chatId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT NOT NULL, `remark` TEXT NOT NULL, `avatarUrl` TEXT, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`chatId`, `userId`))");
        // One signed URL per rawUrl. A second insert for the same rawUrl conflicts on the primary
        // key, and the DAO's conflict strategy decides the outcome.
        db.execSQL("CREATE TABLE IF NOT EXISTS `signed_url_cache` (`rawUrl` TEXT NOT NULL, `signedUrl` TEXT NOT NULL, `expiresAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`rawUrl`))");
        // id is a TEXT primary key. Price, quantity and money fields are nullable TEXT, while
        // createdAtEpoch and updatedAtEpoch are NOT NULL integers kept beside the textual
        // createdAt and closeAt.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_order_scheduling_local` (`id` TEXT NOT NULL, `chatId` INTEGER NOT NULL, `type` INTEGER, `status` INTEGER, `initiator` TEXT, `price` TEXT, `num` TEXT, `money` TEXT, `refundNum` TEXT, `refundMoney` TEXT, `createdAt` TEXT, `closeAt` TEXT, `createdAtEpoch` INTEGER NOT NULL, `updatedAtEpoch` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The index names and columns here must match the Index entries built in onValidateSchema
        // exactly, or every later open reports a mismatch.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_local_chatId` ON `group_order_scheduling_local` (`chatId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_local_createdAtEpoch` ON `group_order_scheduling_local` (`createdAtEpoch`)");
        // AUTOINCREMENT makes SQLite assign ids that are not reused after deletes. scheduleId
        // links a log row to a schedule by value only, because no foreign key is declared.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_order_scheduling_refund_log_local` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatId` INTEGER NOT NULL, `scheduleId` TEXT NOT NULL, `createdAtEpoch` INTEGER NOT NULL, `oldRefundNum` TEXT, `newRefundNum` TEXT, `oldRefundMoney` TEXT, `newRefundMoney` TEXT)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_refund_log_local_chatId` ON `group_order_scheduling_refund_log_local` (`chatId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_refund_log_local_scheduleId` ON `group_order_scheduling_refund_log_local` (`scheduleId`)");
        // room_master_table holds the identity hash of this schema in a single row. RoomOpenHelper
        // reads it on later opens and compares it with the hash passed to its constructor.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row even if creation runs
        // again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1efacec91c0e2b3297601b273890e42')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `messages`");
        db.execSQL("DROP TABLE IF EXISTS `user_info_cache`");
        db.execSQL("DROP TABLE IF EXISTS `group_member_info_cache`");
        db.execSQL("DROP TABLE IF EXISTS `signed_url_cache`");
        db.execSQL("DROP TABLE IF EXISTS `group_order_scheduling_local`");
        db.execSQL("DROP TABLE IF EXISTS `group_order_scheduling_refund_log_local`");
        // mCallbacks is copied to a local and is null when the builder registered no callbacks, so
        // the loop is skipped in that case.
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        // mDatabase must be set before the tracker starts, because the tracker works through this
        // database instance.
        mDatabase = db;
        // Installs the change tracking on this connection before user callbacks run. A callback's
        // onOpen therefore already sees table observation in place.
        internalInitInvalidationTracker(db);
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          while (_iterator.hasNext()) {
            ((RoomDatabase.Callback) _iterator.next()).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        final HashMap<String, Column> _columnsMessages = new HashMap<String, Column>(19);
        // The Column arguments are name, type affinity, not-null flag, primary-key position
        // (1-based, 0 when not part of the key), default value, and a marker that the column comes
        // from the entity.
        _columnsMessages.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        _columnsMessages.put("chatId", new Column("chatId", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("msgType", new Column("msgType", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("content", new Column("content", "TEXT", false, 0, null, 1));
        _columnsMessages.put("sendId", new Column("sendId", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("receiverId", new Column("receiverId", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("createdAt", new Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("sendUserName", new Column("sendUserName", "TEXT", false, 0, null, 1));
        _columnsMessages.put("avatarUrl", new Column("avatarUrl", "TEXT", false, 0, null, 1));
        _columnsMessages.put("isRevoked", new Column("isRevoked", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("isRead", new Column("isRead", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("voiceUnread", new Column("voiceUnread", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("mediaPath", new Column("mediaPath", "TEXT", false, 0, null, 1));
        _columnsMessages.put("duration", new Column("duration", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("fileSize", new Column("fileSize", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("fileName", new Column("fileName", "TEXT", false, 0, null, 1));
        _columnsMessages.put("failReason", new Column("failReason", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("status", new Column("status", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("uuid", new Column("uuid", "TEXT", false, 0, null, 1));
        // messages declares no foreign keys or indices, so these empty sets must equal what is
        // read from the file; an extra index created by hand would fail the check.
        final HashSet _foreignKeysMessages = new HashSet(0);
        final HashSet<Index> _indicesMessages = new HashSet<Index>(0);
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(db, "messages");
        // Comparison uses TableInfo.equals, so a difference in nullability, type affinity or key
        // position counts as a mismatch, not only a missing column.
        if (!_infoMessages.equals(_existingMessages)) {
          // The message names the table and its entity class and prints both descriptions.
          // RoomOpenHelper turns a false result into an IllegalStateException, so the open fails.
          return new RoomOpenHelper.ValidationResult(false, "messages(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        // Five expected columns for user_info_cache, with userId as the sole key at position 1.
        final HashMap<String, Column> _columnsUserInfoCache = new HashMap<String, Column>(5);
        _columnsUserInfoCache.put("userId", new Column("userId", "INTEGER", true, 1, null, 1));
        _columnsUserInfoCache.put("name", new Column("name", "TEXT", true, 0, null, 1));
        _columnsUserInfoCache.put("remark", new Column("remark", "TEXT", true, 0, null, 1));
        _columnsUserInfoCache.put("avatarUrl", new Column("avatarUrl", "TEXT", false, 0, null, 1));
        _columnsUserInfoCache.put("lastUpdated", new Column("lastUpdated", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysUserInfoCache = new HashSet(0);
        final HashSet<Index> _indicesUserInfoCache = new HashSet<Index>(0);
        final TableInfo _infoUserInfoCache = new TableInfo("user_info_cache", _columnsUserInfoCache, _foreignKeysUserInfoCache, _indicesUserInfoCache);
        final TableInfo _existingUserInfoCache = TableInfo.read(db, "user_info_cache");
        if (!_infoUserInfoCache.equals(_existingUserInfoCache)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info_cache(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache).\n"
                  + " Expected:\n" + _infoUserInfoCache + "\n"
                  + " Found:\n" + _existingUserInfoCache);
        }
        // Six expected columns, with the two-column key checked below.
        final HashMap<String, Column> _columnsGroupMemberInfoCache = new HashMap<String, Column>(6);
        // Positions 1 and 2 follow the order in PRIMARY KEY(`chatId`, `userId`). Swapping them
        // here would fail against a file created by createAllTables.
        _columnsGroupMemberInfoCache.put("chatId", new Column("chatId", "INTEGER", true, 1, null, 1));
        _columnsGroupMemberInfoCache.put("userId", new Column("userId", "INTEGER", true, 2, null, 1));
        _columnsGroupMemberInfoCache.put("name", new Column("name", "TEXT", true, 0, null, 1));
        _columnsGroupMemberInfoCache.put("remark", new Column("remark", "TEXT", true, 0, null, 1));
        _columnsGroupMemberInfoCache.put("avatarUrl", new Column("avatarUrl", "TEXT", false, 0, null, 1));
        _columnsGroupMemberInfoCache.put("lastUpdated", new Column("lastUpdated", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysGroupMemberInfoCache = new HashSet(0);
        final HashSet<Index> _indicesGroupMemberInfoCache = new HashSet<Index>(0);
        final TableInfo _infoGroupMemberInfoCache = new TableInfo("group_member_info_cache", _columnsGroupMemberInfoCache, _foreignKeysGroupMemberInfoCache, _indicesGroupMemberInfoCache);
        final TableInfo _existingGroupMemberInfoCache = TableInfo.read(db, "group_member_info_cache");
        if (!_infoGroupMemberInfoCache.equals(_existingGroupMemberInfoCache)) {
          return new RoomOpenHelper.ValidationResult(false, "group_member_info_cache(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupMemberInfoCache).\n"
                  + " Expected:\n" + _infoGroupMemberInfoCache + "\n"
                  + " Found:\n" + _existingGroupMemberInfoCache);
        }
        // Four expected columns keyed by rawUrl. expiresAt and createdAt must be NOT NULL
        // integers.
        final HashMap<String, Column> _columnsSignedUrlCache = new HashMap<String, Column>(4);
        _columnsSignedUrlCache.put("rawUrl", new Column("rawUrl", "TEXT", true, 1, null, 1));
        _columnsSignedUrlCache.put("signedUrl", new Column("signedUrl", "TEXT", true, 0, null, 1));
        _columnsSignedUrlCache.put("expiresAt", new Column("expiresAt", "INTEGER", true, 0, null, 1));
        _columnsSignedUrlCache.put("createdAt", new Column("createdAt", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysSignedUrlCache = new HashSet(0);
        final HashSet<Index> _indicesSignedUrlCache = new HashSet<Index>(0);
        final TableInfo _infoSignedUrlCache = new TableInfo("signed_url_cache", _columnsSignedUrlCache, _foreignKeysSignedUrlCache, _indicesSignedUrlCache);
        final TableInfo _existingSignedUrlCache = TableInfo.read(db, "signed_url_cache");
        if (!_infoSignedUrlCache.equals(_existingSignedUrlCache)) {
          return new RoomOpenHelper.ValidationResult(false, "signed_url_cache(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.SignedUrlCache).\n"
                  + " Expected:\n" + _infoSignedUrlCache + "\n"
                  + " Found:\n" + _existingSignedUrlCache);
        }
        // Fourteen expected columns. type and status are nullable INTEGER here, matching the
        // CREATE statement, while the two epoch columns are not null.
        final HashMap<String, Column> _columnsGroupOrderSchedulingLocal = new HashMap<String, Column>(14);
        _columnsGroupOrderSchedulingLocal.put("id", new Column("id", "TEXT", true, 1, null, 1));
        _columnsGroupOrderSchedulingLocal.put("chatId", new Column("chatId", "INTEGER", true, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("type", new Column("type", "INTEGER", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("status", new Column("status", "INTEGER", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("initiator", new Column("initiator", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("price", new Column("price", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("num", new Column("num", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("money", new Column("money", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("refundNum", new Column("refundNum", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("refundMoney", new Column("refundMoney", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("createdAt", new Column("createdAt", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("closeAt", new Column("closeAt", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("createdAtEpoch", new Column("createdAtEpoch", "INTEGER", true, 0, null, 1));
        _columnsGroupOrderSchedulingLocal.put("updatedAtEpoch", new Column("updatedAtEpoch", "INTEGER", true, 0, null, 1));
        final HashSet _foreignKeysGroupOrderSchedulingLocal = new HashSet(0);
        // Two expected indices. Each is non-unique on one column in ascending order, with the same
        // names as the CREATE INDEX statements.
        final HashSet<Index> _indicesGroupOrderSchedulingLocal = new HashSet<Index>(2);
        _indicesGroupOrderSchedulingLocal.add(new Index("index_group_order_scheduling_local_chatId", false, Arrays.asList("chatId"), Arrays.asList("ASC")));
        _indicesGroupOrderSchedulingLocal.add(new Index("index_group_order_scheduling_local_createdAtEpoch", false, Arrays.asList("createdAtEpoch"), Arrays.asList("ASC")));
        final TableInfo _infoGroupOrderSchedulingLocal = new TableInfo("group_order_scheduling_local", _columnsGroupOrderSchedulingLocal, _foreignKeysGroupOrderSchedulingLocal, _indicesGroupOrderSchedulingLocal);
        final TableInfo _existingGroupOrderSchedulingLocal = TableInfo.read(db, "group_order_scheduling_local");
        if (!_infoGroupOrderSchedulingLocal.equals(_existingGroupOrderSchedulingLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "group_order_scheduling_local(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingLocal).\n"
                  + " Expected:\n" + _infoGroupOrderSchedulingLocal + "\n"
                  + " Found:\n" + _existingGroupOrderSchedulingLocal);
        }
        // Eight expected columns for the refund log, with id as the only key column.
        final HashMap<String, Column> _columnsGroupOrderSchedulingRefundLogLocal = new HashMap<String, Column>(8);
        _columnsGroupOrderSchedulingRefundLogLocal.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("chatId", new Column("chatId", "INTEGER", true, 0, null, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("scheduleId", new Column("scheduleId", "TEXT", true, 0, null, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("createdAtEpoch", new Column("createdAtEpoch", "INTEGER", true, 0, null, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("oldRefundNum", new Column("oldRefundNum", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("newRefundNum", new Column("newRefundNum", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("oldRefundMoney", new Column("oldRefundMoney", "TEXT", false, 0, null, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("newRefundMoney", new Column("newRefundMoney", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysGroupOrderSchedulingRefundLogLocal = new HashSet(0);
        // Two expected non-unique indices on chatId and scheduleId, named as in createAllTables.
        final HashSet<Index> _indicesGroupOrderSchedulingRefundLogLocal = new HashSet<Index>(2);
        _indicesGroupOrderSchedulingRefundLogLocal.add(new Index("index_group_order_scheduling_refund_log_local_chatId", false, Arrays.asList("chatId"), Arrays.asList("ASC")));
        _indicesGroupOrderSchedulingRefundLogLocal.add(new Index("index_group_order_scheduling_refund_log_local_scheduleId", false, Arrays.asList("scheduleId"), Arrays.asList("ASC")));
        final TableInfo _infoGroupOrderSchedulingRefundLogLocal = new TableInfo("group_order_scheduling_refund_log_local", _columnsGroupOrderSchedulingRefundLogLocal, _foreignKeysGroupOrderSchedulingRefundLogLocal, _indicesGroupOrderSchedulingRefundLogLocal);
        final TableInfo _existingGroupOrderSchedulingRefundLogLocal = TableInfo.read(db, "group_order_scheduling_refund_log_local");
        if (!_infoGroupOrderSchedulingRefundLogLocal.equals(_existingGroupOrderSchedulingRefundLogLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "group_order_scheduling_refund_log_local(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingRefundLogLocal).\n"
                  + " Expected:\n" + _infoGroupOrderSchedulingRefundLogLocal + "\n"
                  + " Found:\n" + _existingGroupOrderSchedulingRefundLogLocal);
        }
        // Reached only when all six tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e1efacec91c0e2b3297601b273890e42", "6bc61cdf3e458b1701f67be5c9a56a0a");
    // The context, name and factory all come from the builder's configuration. A null name gives
    // an in-memory database, so nothing persists between processes.
    final Context _context = config.context;
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build());
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "messages","user_info_cache","group_member_info_cache","signed_url_cache","group_order_scheduling_local","group_order_scheduling_refund_log_local");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // DELETE without WHERE removes rows but keeps tables, indices and room_master_table, so the
    // schema stays valid.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `user_info_cache`");
      _db.execSQL("DELETE FROM `group_member_info_cache`");
      _db.execSQL("DELETE FROM `signed_url_cache`");
      _db.execSQL("DELETE FROM `group_order_scheduling_local`");
      _db.execSQL("DELETE FROM `group_order_scheduling_refund_log_local`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached and rolls back
      // otherwise. The cleanup below still runs after a failure.
      super.endTransaction();
      // A full WAL checkpoint moves logged pages back into the main file before VACUUM; the cursor
      // is closed right away because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller holds an outer transaction,
      // inTransaction stays true and the rebuild is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserInfoCacheDao.class, UserInfoCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupMemberInfoCacheDao.class, GroupMemberInfoCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SignedUrlCacheDao.class, SignedUrlCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupOrderSchedulingDao.class, GroupOrderSchedulingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupOrderSchedulingRefundLogDao.class, GroupOrderSchedulingRefundLogDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public UserInfoCacheDao userInfoCacheDao() {
    if (_userInfoCacheDao != null) {
      return _userInfoCacheDao;
    } else {
      synchronized(this) {
        if(_userInfoCacheDao == null) {
          _userInfoCacheDao = new UserInfoCacheDao_Impl(this);
        }
        return _userInfoCacheDao;
      }
    }
  }

  @Override
  public GroupMemberInfoCacheDao groupMemberInfoCacheDao() {
    if (_groupMemberInfoCacheDao != null) {
      return _groupMemberInfoCacheDao;
    } else {
      synchronized(this) {
        if(_groupMemberInfoCacheDao == null) {
          _groupMemberInfoCacheDao = new GroupMemberInfoCacheDao_Impl(this);
        }
        return _groupMemberInfoCacheDao;
      }
    }
  }

  @Override
  public SignedUrlCacheDao signedUrlCacheDao() {
    if (_signedUrlCacheDao != null) {
      return _signedUrlCacheDao;
    } else {
      synchronized(this) {
        if(_signedUrlCacheDao == null) {
          _signedUrlCacheDao = new SignedUrlCacheDao_Impl(this);
        }
        return _signedUrlCacheDao;
      }
    }
  }

  @Override
  public GroupOrderSchedulingDao groupOrderSchedulingDao() {
    if (_groupOrderSchedulingDao != null) {
      return _groupOrderSchedulingDao;
    } else {
      synchronized(this) {
        if(_groupOrderSchedulingDao == null) {
          _groupOrderSchedulingDao = new GroupOrderSchedulingDao_Impl(this);
        }
        return _groupOrderSchedulingDao;
      }
    }
  }

  @Override
  public GroupOrderSchedulingRefundLogDao groupOrderSchedulingRefundLogDao() {
    if (_groupOrderSchedulingRefundLogDao != null) {
      return _groupOrderSchedulingRefundLogDao;
    } else {
      synchronized(this) {
        if(_groupOrderSchedulingRefundLogDao == null) {
          _groupOrderSchedulingRefundLogDao = new GroupOrderSchedulingRefundLogDao_Impl(this);
        }
        return _groupOrderSchedulingRefundLogDao;
      }
    }
  }
}
