/*
 * Holds a title, an optional price, an account list and the raw source text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

data class OrderSchedulingParsed(
    val title: String,
    val price: Double?,
    val accounts: List<Any>,
    val raw: String
)
