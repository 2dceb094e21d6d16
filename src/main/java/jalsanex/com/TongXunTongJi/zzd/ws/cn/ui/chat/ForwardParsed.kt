/*
 * Holds a count, a title and a list of preview strings, with hand-written hashCode and toString.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

data class ForwardParsed(
    val totalCount: Int,
    val title: String,
    val previews: List<String>
) {
    /**
     * Mixes title, previews, then count with the usual 31 multiplier; equals stays the generated
     * one over the same three fields.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + previews.hashCode()
        result = 31 * result + totalCount.hashCode()
        return result
    }

    override fun toString(): String =
        "ForwardParsed(title=$title, previews=$previews, totalCount=$totalCount)"
}
