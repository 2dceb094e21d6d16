package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 群配置信息
 */
data class GroupConfig(
    @SerializedName("order_scheduling_min_price")
    val orderSchedulingMinPrice: String, // 接单价最低限制
    @SerializedName("order_scheduling_max_price")
    val orderSchedulingMaxPrice: String, // 接单价最高限制
    @SerializedName("start_dispatch_order")
    val startDispatchOrder: Int
)
