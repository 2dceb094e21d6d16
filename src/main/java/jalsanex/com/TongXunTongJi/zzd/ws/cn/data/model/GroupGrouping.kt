package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 群组分组数据模型
 */
data class GroupGrouping(
    val id: Int,
    val uid: Int,
    val name: String,
    @SerializedName("group_num")
    val groupNum: Int,
    @SerializedName("is_add")
    val isAdd: Int? = null,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
) : Serializable
