/*
 * Declares the Room database at schema version 9 with six entity tables and one abstract accessor
 * per DAO, which Room implements when it generates the database class. DatabaseManager builds one
 * instance of it per user, and LocalDbMigrations supplies the upgrade steps from version 3 onward.
 * Because exportSchema is false, no schema file is written, so the migration SQL is the only
 * record of how each table was added.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupMemberInfoCacheDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.GroupOrderSchedulingRefundLogDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.MessageDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.SignedUrlCacheDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao.UserInfoCacheDao
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupMemberInfoCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingLocal
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingRefundLogLocal
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.SignedUrlCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache

/**
 * Raising version requires a matching Migration registered in DatabaseManager, because Room checks
 * that migrated tables match these entities.
 */
@Database(
    entities = [
        LocalMessage::class,
        UserInfoCache::class,
        GroupMemberInfoCache::class,
        SignedUrlCache::class,
        GroupOrderSchedulingLocal::class,
        GroupOrderSchedulingRefundLogLocal::class
    ],
    version = 9,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
    abstract fun userInfoCacheDao(): UserInfoCacheDao
    abstract fun groupMemberInfoCacheDao(): GroupMemberInfoCacheDao
    abstract fun signedUrlCacheDao(): SignedUrlCacheDao
    abstract fun groupOrderSchedulingDao(): GroupOrderSchedulingDao
    abstract fun groupOrderSchedulingRefundLogDao(): GroupOrderSchedulingRefundLogDao
}
