package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 搜索用户响应中的 relationship 层字段
 */
data class SearchUserRelationship(
    val id: Int? = null,
    val friend_id: Int? = null,
    val remark: String? = null,
    val top_up: Int? = null,
    val pinyin_sort: String? = null,
    val is_friend: Int? = null,
    val describe: String? = null,
    val add_time: String? = null,
    val add_active: Int? = null,
    val add_source: Int? = null,
    val add_info: String? = null
)
