package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 分页数据容器
 */
data class GroupInGroupingPageData(
    val page: Int,
    @SerializedName("last_page")
    val lastPage: Int,
    val limit: Int,
    val total: Int,
    val data: List<GroupInGrouping>?
)
