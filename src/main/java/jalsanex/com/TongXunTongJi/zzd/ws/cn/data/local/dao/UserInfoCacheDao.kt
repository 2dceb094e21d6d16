/*
 * Room cache of user details read by userId. Entries are stored singly or in batches with
 * replace-on-conflict, read one, several or all at once, and deleted one at a time or wholesale.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.UserInfoCache

@Dao
interface UserInfoCacheDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(userInfos: List<UserInfoCache>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userInfo: UserInfoCache)

    @Query("SELECT * FROM user_info_cache WHERE userId = :userId")
    fun getUserInfo(userId: Int): UserInfoCache?

    @Query("SELECT * FROM user_info_cache WHERE userId IN (:userIds)")
    fun getUserInfos(userIds: List<Int>): List<UserInfoCache>


    @Query("DELETE FROM user_info_cache WHERE userId = :userId")
    fun delete(userId: Int)

    @Query("DELETE FROM user_info_cache")
    fun deleteAll()

    /**
     * The query has no filter or ORDER BY, so the rows come back in whatever order the database
     * yields.
     */
    @Query("""
    SELECT * FROM user_info_cache
""")
    fun getAllUserInfo():List<UserInfoCache>
}
