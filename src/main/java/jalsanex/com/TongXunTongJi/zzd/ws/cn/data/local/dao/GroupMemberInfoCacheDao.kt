/*
 * Room access to cached group member details, where each row is one user in one chat. Rows are
 * written with replace-on-conflict, then read singly, for a list of users, or as a chat's most
 * recently updated members. They are dropped one chat at a time.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupMemberInfoCache

@Dao
interface GroupMemberInfoCacheDao {

    /**
     * A row with the same chatId and userId pair replaces the stored one, so re-inserting
     * refreshes name, remark, avatar and lastUpdated.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(infos: List<GroupMemberInfoCache>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(info: GroupMemberInfoCache)

    @Query("SELECT * FROM group_member_info_cache WHERE chatId = :chatId AND userId = :userId")
    fun getMember(chatId: Int, userId: Int): GroupMemberInfoCache?

    @Query("SELECT * FROM group_member_info_cache WHERE chatId = :chatId AND userId IN (:userIds)")
    fun getMembers(chatId: Int, userIds: List<Int>): List<GroupMemberInfoCache>

    /**
     * Returns at most nine rows by default, most recently updated first.
     */
    @Query("SELECT * FROM group_member_info_cache WHERE chatId = :chatId ORDER BY lastUpdated DESC LIMIT :limit")
    fun getMembersByChatId(chatId: Int, limit: Int = 9): List<GroupMemberInfoCache>

    @Query("DELETE FROM group_member_info_cache WHERE chatId = :chatId")
    fun deleteByChatId(chatId: Int)
}
