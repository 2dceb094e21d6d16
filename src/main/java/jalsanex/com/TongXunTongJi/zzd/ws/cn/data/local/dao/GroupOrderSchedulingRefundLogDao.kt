package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.GroupOrderSchedulingRefundLogLocal

@Dao
interface GroupOrderSchedulingRefundLogDao {

    /**
     * An item whose primary key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: GroupOrderSchedulingRefundLogLocal)

    /**
     * Most recent backAtEpoch first; returns an empty list for an unknown chat.
     */
    @Query("SELECT * FROM group_order_scheduling_refund_log WHERE chatId = :chatId ORDER BY backAtEpoch DESC")
    fun listByChatId(chatId: Int): List<GroupOrderSchedulingRefundLogLocal>
}
