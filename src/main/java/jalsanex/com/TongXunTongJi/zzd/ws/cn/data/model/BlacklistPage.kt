/*
 * Holds one page of blacklist entries, with its page number, last page, limit and total count.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

data class BlacklistPage(
    val page: Int,
    val lastPage: Int,
    val limit: Int,
    val total: Int,
    val data: List<BlacklistItem>
)
