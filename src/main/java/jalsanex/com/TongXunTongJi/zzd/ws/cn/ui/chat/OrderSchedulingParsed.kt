package jalsanex.com.TongXunTongJi.ui.chat

/**
 * Plain value holder; only price may be null.
 */
data class OrderSchedulingParsed(
    val title: String,
    val price: Double?,
    val accounts: List<Any>,
    val raw: String
)
