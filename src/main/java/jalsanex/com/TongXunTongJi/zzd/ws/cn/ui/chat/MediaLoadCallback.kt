/*
 * Chains signing and caching for one list holder. Mode 1 receives a signed URL and asks
 * ChatMediaCache for the file, passing a mode 0 callback. Mode 0 posts a DispatchRunnable with the
 * result onto the holder's view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatMediaCache
import java.io.File

class MediaLoadCallback(
    private val fallbackValue: String,
    private val holder: RecyclerView.ViewHolder,
    private val mode: Int
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (mode) {
            0 -> {
                // A null file falls back to the URL this callback was built with.
                val finalSource = (result as File?) ?: fallbackValue
                holder.itemView.post(DispatchRunnable(1, holder, finalSource))
            }

            else -> {
                val url = (result as String?) ?: fallbackValue
                ChatMediaCache.getOrDownload(
                    holder.itemView.context,
                    url,
                    MediaLoadCallback(url, holder, 0)
                )
            }
        }
    }
}
