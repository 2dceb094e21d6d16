package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// 本地数据结构（扁平化存储）

@Entity(tableName = "group_order_scheduling_local", indices = [Index("chatId"), Index("createdAtEpoch")])
data class GroupOrderSchedulingLocal(
    @PrimaryKey val id: String,
    val chatId: Int,
    val type: Int? = null,
    val status: Int? = null,
    val initiator: String? = null,
    val price: String? = null,
    val num: String? = null,
    val money: String? = null,
    val refundNum: String? = null,
    val refundMoney: String? = null,
    val createdAt: String? = null,
    val closeAt: String? = null,
    val createdAtEpoch: Long = 0L,
    val updatedAtEpoch: Long = 0L
)
