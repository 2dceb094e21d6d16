package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local;

import common.StringFormatter;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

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

import n0.e_2;
import n0.f_2;

import q0.a_2;
import q0.b_2;

import r0.g_2;

/**
 * Room database for AppDatabase with six tables at schema version 9. Each DAO is created lazily,
 * once per database object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the double-checked accessors below never hand out a DAO that another thread has
  // only partly published.
  private volatile MessageDao _messageDao;

  private volatile UserInfoCacheDao _userInfoCacheDao;

  private volatile GroupMemberInfoCacheDao _groupMemberInfoCacheDao;

  private volatile SignedUrlCacheDao _signedUrlCacheDao;

  private volatile GroupOrderSchedulingDao _groupOrderSchedulingDao;

  private volatile GroupOrderSchedulingRefundLogDao _groupOrderSchedulingRefundLogDao;

  @Override
  public b_2 createOpenHelper(final DatabaseConfiguration config) {
    // The 9 is the schema version. The first hash string must equal the value written into
    // room_master_table in createAllTables, and Room compares the two when it opens an existing
    // file. Any change to a CREATE statement here needs a matching change in onValidateSchema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(final a_2 db) {
        // id has no AUTOINCREMENT, so callers supply it, and a second row with the same id
        // conflicts with the primary key. Columns without NOT NULL are the ones allowed to hold
        // null.
        db.g("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `content` TEXT, `sendId` INTEGER NOT NULL, `receiverId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `sendUserName` TEXT, `avatarUrl` TEXT, `isRevoked` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `voiceUnread` INTEGER NOT NULL, `mediaPath` TEXT, `duration` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `fileName` TEXT, `failReason` INTEGER NOT NULL, `status` INTEGER NOT NULL, `uuid` TEXT, PRIMARY KEY(`id`))");
        db.g("CREATE TABLE IF NOT EXISTS `user_info_cache` (`userId` INTEGER NOT NULL, `name` TEXT NOT NULL, `remark` TEXT NOT NULL, `avatarUrl` TEXT, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // The key is the pair (chatId, userId), so one user can have a separate cached name and
        // remark in each chat. Only a repeated pair conflicts.
        db.g("CREATE TABLE IF NOT EXISTS `group_member_info_cache` (`chatId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT NOT NULL, `remark` TEXT NOT NULL, `avatarUrl` TEXT, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`chatId`, `userId`))");
        // rawUrl is the key, so the table holds at most one signed URL per raw URL.
        db.g("CREATE TABLE IF NOT EXISTS `signed_url_cache` (`rawUrl` TEXT NOT NULL, `signedUrl` TEXT NOT NULL, `expiresAt` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`rawUrl`))");
        // id is TEXT, not an integer. type and status may be null. Amounts and counts are stored
        // as TEXT. createdAt is kept as TEXT next to the INTEGER createdAtEpoch, and only the
        // epoch column is indexed.
        db.g("CREATE TABLE IF NOT EXISTS `group_order_scheduling_local` (`id` TEXT NOT NULL, `chatId` INTEGER NOT NULL, `type` INTEGER, `status` INTEGER, `initiator` TEXT, `price` TEXT, `num` TEXT, `money` TEXT, `refundNum` TEXT, `refundMoney` TEXT, `createdAt` TEXT, `closeAt` TEXT, `createdAtEpoch` INTEGER NOT NULL, `updatedAtEpoch` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.g("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_local_chatId` ON `group_order_scheduling_local` (`chatId`)");
        db.g("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_local_createdAtEpoch` ON `group_order_scheduling_local` (`createdAtEpoch`)");
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row. scheduleId has no
        // foreign key (the validation set below is empty), so log rows are not removed with their
        // schedule row.
        db.g("CREATE TABLE IF NOT EXISTS `group_order_scheduling_refund_log_local` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatId` INTEGER NOT NULL, `scheduleId` TEXT NOT NULL, `createdAtEpoch` INTEGER NOT NULL, `oldRefundNum` TEXT, `newRefundNum` TEXT, `oldRefundMoney` TEXT, `newRefundMoney` TEXT)");
        db.g("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_refund_log_local_chatId` ON `group_order_scheduling_refund_log_local` (`chatId`)");
        db.g("CREATE INDEX IF NOT EXISTS `index_group_order_scheduling_refund_log_local_scheduleId` ON `group_order_scheduling_refund_log_local` (`scheduleId`)");
        // Row 42 holds the identity hash that is checked on later opens.
        db.g("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.g("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1efacec91c0e2b3297601b273890e42')");
      }

      @Override
      public void dropAllTables(final a_2 db) {
        // Every table from createAllTables must be dropped here too. room_master_table is left in
        // place.
        db.g("DROP TABLE IF EXISTS `messages`");
        db.g("DROP TABLE IF EXISTS `user_info_cache`");
        db.g("DROP TABLE IF EXISTS `group_member_info_cache`");
        db.g("DROP TABLE IF EXISTS `signed_url_cache`");
        db.g("DROP TABLE IF EXISTS `group_order_scheduling_local`");
        db.g("DROP TABLE IF EXISTS `group_order_scheduling_refund_log_local`");
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          if (_iterator.hasNext()) {
            // any registered callback ends in the thrown error
            throw StringFormatter.castFailure(_iterator);
          }
        }
      }

      @Override
      public void onCreate(final a_2 db) {
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          if (_iterator.hasNext()) {
            throw StringFormatter.castFailure(_iterator);
          }
        }
      }

      @Override
      public void onOpen(final a_2 db) {
        // Assigned before the tracker is initialised and before callbacks run, so code reached
        // from either sees the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List _callbacks = mCallbacks;
        if (_callbacks != null) {
          final Iterator _iterator = _callbacks.iterator();
          if (_iterator.hasNext()) {
            throw StringFormatter.castFailure(_iterator);
          }
        }
      }

      @Override
      public void onPreMigrate(final a_2 db) {
        com.bumptech.glide.c_2.j(db);
      }

      @Override
      public void onPostMigrate(final a_2 db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final a_2 db) {
        // Expected shape of `messages`, with the map sized to its 19 columns. The first int
        // mirrors the PRIMARY KEY position (1 for id, 0 for the rest) and the boolean mirrors NOT
        // NULL. Both must stay in step with the CREATE statement.
        final HashMap<String, n0.b_2> _columnsMessages = new HashMap<String, n0.b_2>(19);
        _columnsMessages.put("id", new n0.b_2(1, "id", "INTEGER", null, true, 1));
        _columnsMessages.put("chatId", new n0.b_2(0, "chatId", "INTEGER", null, true, 1));
        _columnsMessages.put("msgType", new n0.b_2(0, "msgType", "INTEGER", null, true, 1));
        _columnsMessages.put("content", new n0.b_2(0, "content", "TEXT", null, false, 1));
        _columnsMessages.put("sendId", new n0.b_2(0, "sendId", "INTEGER", null, true, 1));
        _columnsMessages.put("receiverId", new n0.b_2(0, "receiverId", "INTEGER", null, true, 1));
        _columnsMessages.put("createdAt", new n0.b_2(0, "createdAt", "INTEGER", null, true, 1));
        _columnsMessages.put("sendUserName", new n0.b_2(0, "sendUserName", "TEXT", null, false, 1));
        _columnsMessages.put("avatarUrl", new n0.b_2(0, "avatarUrl", "TEXT", null, false, 1));
        _columnsMessages.put("isRevoked", new n0.b_2(0, "isRevoked", "INTEGER", null, true, 1));
        _columnsMessages.put("isRead", new n0.b_2(0, "isRead", "INTEGER", null, true, 1));
        _columnsMessages.put("voiceUnread", new n0.b_2(0, "voiceUnread", "INTEGER", null, true, 1));
        _columnsMessages.put("mediaPath", new n0.b_2(0, "mediaPath", "TEXT", null, false, 1));
        _columnsMessages.put("duration", new n0.b_2(0, "duration", "INTEGER", null, true, 1));
        _columnsMessages.put("fileSize", new n0.b_2(0, "fileSize", "INTEGER", null, true, 1));
        _columnsMessages.put("fileName", new n0.b_2(0, "fileName", "TEXT", null, false, 1));
        _columnsMessages.put("failReason", new n0.b_2(0, "failReason", "INTEGER", null, true, 1));
        _columnsMessages.put("status", new n0.b_2(0, "status", "INTEGER", null, true, 1));
        _columnsMessages.put("uuid", new n0.b_2(0, "uuid", "TEXT", null, false, 1));
        final HashSet _foreignKeysMessages = new HashSet(0);
        final HashSet<e_2> _indicesMessages = new HashSet<e_2>(0);
        final f_2 _infoMessages = new f_2("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final f_2 _existingMessages = f_2.a(db, "messages");
        // The first table that differs ends validation. Tables after it are not compared, and the
        // message names the entity class with the expected and found shapes.
        if (!_infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "messages(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        final HashMap<String, n0.b_2> _columnsUserInfoCache = new HashMap<String, n0.b_2>(5);
        _columnsUserInfoCache.put("userId", new n0.b_2(1, "userId", "INTEGER", null, true, 1));
        _columnsUserInfoCache.put("name", new n0.b_2(0, "name", "TEXT", null, true, 1));
        _columnsUserInfoCache.put("remark", new n0.b_2(0, "remark", "TEXT", null, true, 1));
        _columnsUserInfoCache.put("avatarUrl", new n0.b_2(0, "avatarUrl", "TEXT", null, false, 1));
        _columnsUserInfoCache.put("lastUpdated", new n0.b_2(0, "lastUpdated", "INTEGER", null, true, 1));
        final HashSet _foreignKeysUserInfoCache = new HashSet(0);
        final HashSet<e_2> _indicesUserInfoCache = new HashSet<e_2>(0);
        final f_2 _infoUserInfoCache = new f_2("user_info_cache", _columnsUserInfoCache, _foreignKeysUserInfoCache, _indicesUserInfoCache);
        final f_2 _existingUserInfoCache = f_2.a(db, "user_info_cache");
        if (!_infoUserInfoCache.equals(_existingUserInfoCache)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info_cache(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache).\n"
                  + " Expected:\n" + _infoUserInfoCache + "\n"
                  + " Found:\n" + _existingUserInfoCache);
        }
        // chatId and userId get 1 and 2, matching the order in PRIMARY KEY(`chatId`, `userId`).
        // Swapping them here alone would fail validation.
        final HashMap<String, n0.b_2> _columnsGroupMemberInfoCache = new HashMap<String, n0.b_2>(6);
        _columnsGroupMemberInfoCache.put("chatId", new n0.b_2(1, "chatId", "INTEGER", null, true, 1));
        _columnsGroupMemberInfoCache.put("userId", new n0.b_2(2, "userId", "INTEGER", null, true, 1));
        _columnsGroupMemberInfoCache.put("name", new n0.b_2(0, "name", "TEXT", null, true, 1));
        _columnsGroupMemberInfoCache.put("remark", new n0.b_2(0, "remark", "TEXT", null, true, 1));
        _columnsGroupMemberInfoCache.put("avatarUrl", new n0.b_2(0, "avatarUrl", "TEXT", null, false, 1));
        _columnsGroupMemberInfoCache.put("lastUpdated", new n0.b_2(0, "lastUpdated", "INTEGER", null, true, 1));
        final HashSet _foreignKeysGroupMemberInfoCache = new HashSet(0);
        final HashSet<e_2> _indicesGroupMemberInfoCache = new HashSet<e_2>(0);
        final f_2 _infoGroupMemberInfoCache = new f_2("group_member_info_cache", _columnsGroupMemberInfoCache, _foreignKeysGroupMemberInfoCache, _indicesGroupMemberInfoCache);
        final f_2 _existingGroupMemberInfoCache = f_2.a(db, "group_member_info_cache");
        if (!_infoGroupMemberInfoCache.equals(_existingGroupMemberInfoCache)) {
          return new RoomOpenHelper.ValidationResult(false, "group_member_info_cache(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupMemberInfoCache).\n"
                  + " Expected:\n" + _infoGroupMemberInfoCache + "\n"
                  + " Found:\n" + _existingGroupMemberInfoCache);
        }
        final HashMap<String, n0.b_2> _columnsSignedUrlCache = new HashMap<String, n0.b_2>(4);
        _columnsSignedUrlCache.put("rawUrl", new n0.b_2(1, "rawUrl", "TEXT", null, true, 1));
        _columnsSignedUrlCache.put("signedUrl", new n0.b_2(0, "signedUrl", "TEXT", null, true, 1));
        _columnsSignedUrlCache.put("expiresAt", new n0.b_2(0, "expiresAt", "INTEGER", null, true, 1));
        _columnsSignedUrlCache.put("createdAt", new n0.b_2(0, "createdAt", "INTEGER", null, true, 1));
        final HashSet _foreignKeysSignedUrlCache = new HashSet(0);
        final HashSet<e_2> _indicesSignedUrlCache = new HashSet<e_2>(0);
        final f_2 _infoSignedUrlCache = new f_2("signed_url_cache", _columnsSignedUrlCache, _foreignKeysSignedUrlCache, _indicesSignedUrlCache);
        final f_2 _existingSignedUrlCache = f_2.a(db, "signed_url_cache");
        if (!_infoSignedUrlCache.equals(_existingSignedUrlCache)) {
          return new RoomOpenHelper.ValidationResult(false, "signed_url_cache(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.SignedUrlCache).\n"
                  + " Expected:\n" + _infoSignedUrlCache + "\n"
                  + " Found:\n" + _existingSignedUrlCache);
        }
        final HashMap<String, n0.b_2> _columnsGroupOrderSchedulingLocal = new HashMap<String, n0.b_2>(14);
        _columnsGroupOrderSchedulingLocal.put("id", new n0.b_2(1, "id", "TEXT", null, true, 1));
        _columnsGroupOrderSchedulingLocal.put("chatId", new n0.b_2(0, "chatId", "INTEGER", null, true, 1));
        _columnsGroupOrderSchedulingLocal.put("type", new n0.b_2(0, "type", "INTEGER", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("status", new n0.b_2(0, "status", "INTEGER", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("initiator", new n0.b_2(0, "initiator", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("price", new n0.b_2(0, "price", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("num", new n0.b_2(0, "num", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("money", new n0.b_2(0, "money", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("refundNum", new n0.b_2(0, "refundNum", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("refundMoney", new n0.b_2(0, "refundMoney", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("createdAt", new n0.b_2(0, "createdAt", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("closeAt", new n0.b_2(0, "closeAt", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingLocal.put("createdAtEpoch", new n0.b_2(0, "createdAtEpoch", "INTEGER", null, true, 1));
        _columnsGroupOrderSchedulingLocal.put("updatedAtEpoch", new n0.b_2(0, "updatedAtEpoch", "INTEGER", null, true, 1));
        final HashSet _foreignKeysGroupOrderSchedulingLocal = new HashSet(0);
        // Index names, columns and ASC order must match the CREATE INDEX statements exactly.
        // Renaming an index in only one place makes validation fail.
        final HashSet<e_2> _indicesGroupOrderSchedulingLocal = new HashSet<e_2>(2);
        _indicesGroupOrderSchedulingLocal.add(new e_2("index_group_order_scheduling_local_chatId", false, Arrays.asList("chatId"), Arrays.asList("ASC")));
        _indicesGroupOrderSchedulingLocal.add(new e_2("index_group_order_scheduling_local_createdAtEpoch", false, Arrays.asList("createdAtEpoch"), Arrays.asList("ASC")));
        final f_2 _infoGroupOrderSchedulingLocal = new f_2("group_order_scheduling_local", _columnsGroupOrderSchedulingLocal, _foreignKeysGroupOrderSchedulingLocal, _indicesGroupOrderSchedulingLocal);
        final f_2 _existingGroupOrderSchedulingLocal = f_2.a(db, "group_order_scheduling_local");
        if (!_infoGroupOrderSchedulingLocal.equals(_existingGroupOrderSchedulingLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "group_order_scheduling_local(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingLocal).\n"
                  + " Expected:\n" + _infoGroupOrderSchedulingLocal + "\n"
                  + " Found:\n" + _existingGroupOrderSchedulingLocal);
        }
        final HashMap<String, n0.b_2> _columnsGroupOrderSchedulingRefundLogLocal = new HashMap<String, n0.b_2>(8);
        _columnsGroupOrderSchedulingRefundLogLocal.put("id", new n0.b_2(1, "id", "INTEGER", null, true, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("chatId", new n0.b_2(0, "chatId", "INTEGER", null, true, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("scheduleId", new n0.b_2(0, "scheduleId", "TEXT", null, true, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("createdAtEpoch", new n0.b_2(0, "createdAtEpoch", "INTEGER", null, true, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("oldRefundNum", new n0.b_2(0, "oldRefundNum", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("newRefundNum", new n0.b_2(0, "newRefundNum", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("oldRefundMoney", new n0.b_2(0, "oldRefundMoney", "TEXT", null, false, 1));
        _columnsGroupOrderSchedulingRefundLogLocal.put("newRefundMoney", new n0.b_2(0, "newRefundMoney", "TEXT", null, false, 1));
        final HashSet _foreignKeysGroupOrderSchedulingRefundLogLocal = new HashSet(0);
        // Same rule for the two refund-log indexes.
        final HashSet<e_2> _indicesGroupOrderSchedulingRefundLogLocal = new HashSet<e_2>(2);
        _indicesGroupOrderSchedulingRefundLogLocal.add(new e_2("index_group_order_scheduling_refund_log_local_chatId", false, Arrays.asList("chatId"), Arrays.asList("ASC")));
        _indicesGroupOrderSchedulingRefundLogLocal.add(new e_2("index_group_order_scheduling_refund_log_local_scheduleId", false, Arrays.asList("scheduleId"), Arrays.asList("ASC")));
        final f_2 _infoGroupOrderSchedulingRefundLogLocal = new f_2("group_order_scheduling_refund_log_local", _columnsGroupOrderSchedulingRefundLogLocal, _foreignKeysGroupOrderSchedulingRefundLogLocal, _indicesGroupOrderSchedulingRefundLogLocal);
        final f_2 _existingGroupOrderSchedulingRefundLogLocal = f_2.a(db, "group_order_scheduling_refund_log_local");
        if (!_infoGroupOrderSchedulingRefundLogLocal.equals(_existingGroupOrderSchedulingRefundLogLocal)) {
          return new RoomOpenHelper.ValidationResult(false, "group_order_scheduling_refund_log_local(jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingRefundLogLocal).\n"
                  + " Expected:\n" + _infoGroupOrderSchedulingRefundLogLocal + "\n"
                  + " Found:\n" + _existingGroupOrderSchedulingRefundLogLocal);
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e1efacec91c0e2b3297601b273890e42", "6bc61cdf3e458b1701f67be5c9a56a0a");
    final Context _context = config.context;
    // The file name comes from the configuration passed in.
    return new g_2(_context, config.name, _openCallback);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the tables listed here are tracked for changes. A new table must be added or its
    // observers are never notified. There are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "messages","user_info_cache","group_member_info_cache","signed_url_cache","group_order_scheduling_local","group_order_scheduling_refund_log_local");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since it rewrites every table and may vacuum the file.
    super.assertNotMainThread();
    final a_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so a failure part way leaves every table as it was.
      // DELETE removes rows but keeps the schema and the AUTOINCREMENT counter, so new refund-log
      // ids continue after the old ones.
      super.beginTransaction();
      _db.g("DELETE FROM `messages`");
      _db.g("DELETE FROM `user_info_cache`");
      _db.g("DELETE FROM `group_member_info_cache`");
      _db.g("DELETE FROM `signed_url_cache`");
      _db.g("DELETE FROM `group_order_scheduling_local`");
      _db.g("DELETE FROM `group_order_scheduling_refund_log_local`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded. Without setTransactionSuccessful the
      // transaction is rolled back here.
      super.endTransaction();
      // Runs only after the transaction has ended. VACUUM also cannot run inside a transaction,
      // which is why both sit after endTransaction.
      _db.L("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.s()) {
        _db.g("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Keyed by DAO interface, with each list coming from its implementation. Every DAO returned by
    // an accessor below needs an entry here.
    _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserInfoCacheDao.class, UserInfoCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupMemberInfoCacheDao.class, GroupMemberInfoCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SignedUrlCacheDao.class, SignedUrlCacheDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupOrderSchedulingDao.class, GroupOrderSchedulingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupOrderSchedulingRefundLogDao.class, GroupOrderSchedulingRefundLogDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, so the set is always empty.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<m0.a_2> getAutoMigrations(
      final Map<Class<Object>, Object> autoMigrationSpecsMap) {
    // No auto-migrations are supplied. Any version change has to be handled elsewhere.
    final List<m0.a_2> _autoMigrations = new ArrayList<m0.a_2>();
    return _autoMigrations;
  }

  // Lock-free once the DAO exists. The second null check inside the lock makes concurrent first
  // callers share one instance.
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

  // Same lazy pattern as messageDao.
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

  // Same lazy pattern as messageDao.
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

  // Same lazy pattern as messageDao.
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

  // Same lazy pattern as messageDao.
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

  // Same lazy pattern as messageDao.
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
