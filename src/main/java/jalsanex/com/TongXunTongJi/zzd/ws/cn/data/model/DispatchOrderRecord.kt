/*
 * Holds one dispatch order record read from JSON. All properties are nullable and default to null,
 * so the class also has a no-argument constructor, and a key absent from the JSON leaves its
 * property null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * The seven name-like keys each fill their own property, and nothing here picks one of them.
 * status is typed Any?, so Gson stores whatever JSON type arrives: a number becomes a Double and
 * text becomes a String.
 */
data class DispatchOrderRecord(
    val id: String? = null,
    @SerializedName("type") val type: Int? = null,
    @SerializedName("order_type") val orderType: Int? = null,
    @SerializedName("user_name") val userName: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("create_name") val createName: String? = null,
    @SerializedName("creator_name") val creatorName: String? = null,
    @SerializedName("initiator") val initiator: String? = null,
    val status: Any? = null,
    val price: String? = null,
    val num: String? = null,
    val money: String? = null,
    @SerializedName("refund_num") val refundNum: String? = null,
    @SerializedName("refund_money") val refundMoney: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("close_at") val closeAt: String? = null
)
