/*
 * Wraps an ImageView so that a later callback value becomes a ChatTaskRunnable posted to that
 * view's queue. Mode 0 expects a String result and any other mode expects a File, with host and
 * extra cast to match.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.widget.ImageView
import java.io.File

class ImagePostLambda(
    val view: ImageView,
    val name: String,
    val host: Any,
    val extra: Any,
    val mode: Int
) : Function1<Any?, Unit> {

    override fun invoke(obj: Any?) {
        when (mode) {
            0 -> view.post(ChatTaskRunnable(view, name, obj as String, host as ViewVisibilityAction, extra as ChatMessageAdapter, 0))
            else -> {
                val targetView = view
                val targetName = name
                val path = obj as File
                view.post(ChatTaskRunnable(targetView, targetName, path, host as ForwardDetailActivity, extra as String))
            }
        }
    }
}
