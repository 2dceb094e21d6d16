/*
 * Room cache from a raw URL to its signed form with an expiry. Entries are looked up by raw URL
 * and removed singly, once expired, or all together.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.SignedUrlCache

@Dao
interface SignedUrlCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cache: SignedUrlCache)

    @Query("SELECT * FROM signed_url_cache WHERE rawUrl = :rawUrl LIMIT 1")
    fun getSignedUrl(rawUrl: String): SignedUrlCache?

    @Query("DELETE FROM signed_url_cache WHERE rawUrl = :rawUrl")
    fun delete(rawUrl: String)

    /**
     * The comparison is strict, so an entry whose expiresAt equals currentTime is kept.
     */
    @Query("DELETE FROM signed_url_cache WHERE expiresAt < :currentTime")
    fun deleteExpired(currentTime: Long)

    @Query("DELETE FROM signed_url_cache")
    fun clearAll()
}
