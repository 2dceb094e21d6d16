package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import androidx.emoji2.text.ViewPostRunnable
import callback.ContentCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.logDebugConcat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.MoreInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import document.DocType
import support.ActivityActionRunnable

/**
 * Single-argument callback that dispatches the received value by mode
 */
class UiCallbackLambda(
    private val mode: Int,
    private val fields_selectedIds: Any?,
    private val fields_cacheDataWithKey: Any?
) : (Any?) -> Unit {

    /**
     * In modes 0 to 5, p1 is a URL that may be null. Otherwise it is an array index. Fields of the
     * wrong type throw ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                // In modes 0, 1 and 3, fields_selectedIds holds the fallback URL and
                // fields_cacheDataWithKey holds the activity.
                val url = p1 as String?
                val downloadUrl = url ?: fields_selectedIds as String
                val activity = fields_cacheDataWithKey as ChatHistoryFileActivity
                activity.runOnUiThread(ActivityActionRunnable(26, downloadUrl, activity))
            }
            1 -> {
                val url = p1 as String?
                val downloadUrl = url ?: fields_selectedIds as String
                val activity = fields_cacheDataWithKey as ChatRoomActivity
                activity.runOnUiThread(ChatRoomActionTask(activity, downloadUrl))
            }
            2 -> {
                val url = p1 as String?
                val activity = fields_selectedIds as DocPreviewActivity
                // Mode 2 takes its fallback from the activity's fileUrl instead.
                val downloadUrl = url ?: activity.fileUrl
                logDebugConcat("Downloading document from: ", downloadUrl, AppLogger, "DocPreviewActivity")
                activity.downloadAndPreview(downloadUrl, fields_cacheDataWithKey as DocType)
            }
            3 -> {
                val url = p1 as String?
                val downloadUrl = url ?: fields_selectedIds as String
                val activity = fields_cacheDataWithKey as ForwardDetailActivity
                activity.runOnUiThread(DispatchRunnable(17, downloadUrl, activity))
            }
            4 -> {
                val url = p1 as String?
                val holder = fields_selectedIds as MediaPreviewHolder
                val view = holder.view
                val activity = fields_cacheDataWithKey as MediaPreviewActivity
                // Posting to the holder's view runs the update on the main thread.
                view.post(ViewPostRunnable(activity, holder, url, 14))
            }
            5 -> {
                val url = p1 as String?
                val holder = fields_selectedIds as ContentViewHolder
                val view = holder.view
                val callback = fields_cacheDataWithKey as ContentCallback
                view.post(ViewPostRunnable(holder, url, callback, 16))
            }
            else -> {
                val index = (p1 as Number).toInt()
                // The index picks an entry from the String array. An index outside its bounds
                // throws.
                val sex = (fields_selectedIds as Array<String>)[index]
                (fields_cacheDataWithKey as MoreInfoActivity).updateSex(sex)
            }
        }
    }

}
