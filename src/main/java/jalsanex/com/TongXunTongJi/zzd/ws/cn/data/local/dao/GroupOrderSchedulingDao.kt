/*
 * Room access to locally stored group order scheduling rows. Batches are upserted, then read back
 * per chat newest first or looked up by their string id.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingLocal

@Dao
interface GroupOrderSchedulingDao {

    /**
     * An item whose id is already stored replaces the old row whole, including fields that are now
     * null.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsertAll(items: List<GroupOrderSchedulingLocal>)

    /**
     * Newest createdAtEpoch first; rows with the same createdAtEpoch fall back to id descending.
     */
    @Query("SELECT * FROM group_order_scheduling_local WHERE chatId = :chatId ORDER BY createdAtEpoch DESC, id DESC")
    fun listByChatId(chatId: Int): List<GroupOrderSchedulingLocal>

    @Query("SELECT * FROM group_order_scheduling_local WHERE id = :id LIMIT 1")
    fun findById(id: String): GroupOrderSchedulingLocal?
}
