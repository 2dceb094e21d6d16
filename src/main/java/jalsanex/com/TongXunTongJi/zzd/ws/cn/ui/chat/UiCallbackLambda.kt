/*
 * Turns a one-argument callback into one of six actions chosen by mode, with two untyped fields
 * whose roles change per mode. Modes 0, 1 and 3 take the URL, or the first field when it is null,
 * and post a task on the UI thread of the activity held in the second field. Mode 2 downloads and
 * previews a document, and mode 4 loads a thumbnail. Any other mode picks a string from an array
 * by index for MoreInfoActivity.updateSex.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import actions.ActivityActionRunnable
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.seapeak.docviewer.DocType
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.logDebugConcat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.MoreInfoActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

/**
 * Single-argument callback that dispatches the received value by mode
 */
class UiCallbackLambda(
    private val mode: Int,
    private val fields_selectedIds: Any?,
    private val fields_cacheDataWithKey: Any?
) : (Any?) -> Unit {

    /**
     * In modes 0 to 4, p1 is a URL that may be null. Otherwise it is an array index. Fields of the
     * wrong type throw ClassCastException.
     */
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                val url = p1 as String?
                val downloadUrl = url ?: fields_selectedIds as String
                val activity = fields_cacheDataWithKey as ChatHistoryFileActivity
                activity.runOnUiThread(ActivityActionRunnable(26, activity, downloadUrl))
            }
            1 -> {
                val url = p1 as String?
                val downloadUrl = url ?: fields_selectedIds as String
                val activity = fields_cacheDataWithKey as ChatRoomActivity
                activity.runOnUiThread(ChatRoomActionTask(activity, downloadUrl))
            }
            2 -> {
                // The field roles swap here: the first field is the activity, whose fileUrl is the
                // fallback, and the second is the DocType.
                val url = p1 as String?
                val activity = fields_selectedIds as DocPreviewActivity
                val downloadUrl = url ?: activity.fileUrl
                logDebugConcat("Downloading document from: ", downloadUrl, AppLogger, "DocPreviewActivity")
                // downloadAndPreview runs on the thread that invoked this callback; unlike modes
                // 0, 1 and 3, nothing is posted to the UI thread.
                activity.downloadAndPreview(downloadUrl, fields_cacheDataWithKey as DocType)
            }
            3 -> {
                val url = p1 as String?
                val downloadUrl = url ?: fields_selectedIds as String
                val activity = fields_cacheDataWithKey as ForwardDetailActivity
                activity.runOnUiThread(DispatchRunnable(17, downloadUrl, activity))
            }
            4 -> {
                // This mode has no fallback URL, so a null value goes straight to Glide.
                val url = p1 as String?
                val holder = fields_selectedIds as MediaPreviewHolder
                val view = holder.itemView
                val activity = fields_cacheDataWithKey as MediaPreviewActivity
                // Posting to the holder's view runs the update on the main thread. The loading bar
                // is hidden once the image is shown or has failed.
                view.post {
                    // Both listener methods return false, so Glide still applies the result or its
                    // error handling to the thumbnail after the loading bar is hidden.
                    Glide.with(holder.thumbnail).load(url).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            activity.setLoadingVisible(holder.loadingBar, false)
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            activity.setLoadingVisible(holder.loadingBar, false)
                            return false
                        }
                    }).into(holder.thumbnail)
                }
            }
            else -> {
                // p1 may be any Number. With an array ["a", "b"], index 1 passes "b", and an index
                // outside the array throws ArrayIndexOutOfBoundsException.
                val index = (p1 as Number).toInt()
                val sex = (fields_selectedIds as Array<String>)[index]
                (fields_cacheDataWithKey as MoreInfoActivity).updateSex(sex)
            }
        }
    }

}
