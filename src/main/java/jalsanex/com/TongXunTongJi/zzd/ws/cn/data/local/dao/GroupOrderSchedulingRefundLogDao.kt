package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingRefundLogLocal

@Dao
interface GroupOrderSchedulingRefundLogDao {

    /**
     * An item whose primary key already exists is skipped and the stored row kept; an id of 0
     * lets the database assign one.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(item: GroupOrderSchedulingRefundLogLocal)

    /**
     * Most recent createdAtEpoch first (then id descending); returns an empty list for an unknown chat.
     */
    @Query("SELECT * FROM group_order_scheduling_refund_log_local WHERE chatId = :chatId ORDER BY createdAtEpoch DESC, id DESC")
    fun listByChatId(chatId: Int): List<GroupOrderSchedulingRefundLogLocal>
}
