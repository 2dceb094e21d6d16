/*
 * Room entity that logs one refund change per row for a chat's schedule, storing old and new
 * refund count and amount as nullable strings.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indices on chatId and scheduleId speed up lookups by either column; id 0 lets Room assign the
 * key on insert.
 */
@Entity(tableName = "group_order_scheduling_refund_log_local", indices = [Index("chatId"), Index("scheduleId")])
data class GroupOrderSchedulingRefundLogLocal(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val chatId: Int,
    val scheduleId: String,
    val createdAtEpoch: Long,
    val oldRefundNum: String? = null,
    val newRefundNum: String? = null,
    val oldRefundMoney: String? = null,
    val newRefundMoney: String? = null
)
