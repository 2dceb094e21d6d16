/*
 * Carries relationship fields as nullable Int or String values; id is the only non-nullable field,
 * and is_deleted_by_receiver alone defaults to null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class UserRelationship(
    val id: Int,
    val friend_id: Int?,
    val remark: String?,
    val top_up: Int?,
    val pinyin_sort: String?,
    val is_friend: Int?,
    val describe: String?,
    val add_time: String?,
    val add_active: Int?,
    val add_source: Int?,
    val add_info: String?,
    val is_deleted_by_receiver: Int? = null
)
