/*
 * Holds one forwarded chat message; isImage classifies its attachment.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import java.util.Locale

data class ForwardRecord(
        val uid: Int,
        val name: String,
        val avatar: String?,
        val msgType: Int,
        val content: String,
        val filePath: String?,          // 文件 URL
        val fileType: Int               // 1 = 图片
) {
    /**
     * Returns true for fileType 1 or for an image extension once the path is lowercased and its
     * query and fragment are cut: "a.PNG?v=2" becomes "a.png" and matches. Otherwise a null
     * filePath gives false.
     */
    val isImage: Boolean
        get() = fileType == 1 || (filePath?.lowercase(Locale.getDefault())?.substringBefore('?')?.substringBefore('#')?.let {
            it.endsWith(".jpg") || it.endsWith(".jpeg") || it.endsWith(".png") || it.endsWith(".gif") || it.endsWith(".webp") || it.endsWith(".bmp")
        } ?: false)
}
