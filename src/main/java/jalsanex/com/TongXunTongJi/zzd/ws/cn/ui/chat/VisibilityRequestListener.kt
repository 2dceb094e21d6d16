/*
 * Glide request listener that runs action when a load fails and does nothing when a load succeeds.
 * Both callbacks return false, so Glide still applies its own error drawable or the loaded
 * resource to the target.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide RequestListener，在 onLoadFailed 时执行 [action]。
 */
class VisibilityRequestListener(
    private val action: () -> Unit,
    private val kind: Int,
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        // Both branches call action, so kind does not change what happens on failure.
        when (kind) {
            0 -> { action() }
            else -> { action() }
        }
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        when (kind) {
            0 -> { /* 无操作 */ }
            else -> { /* 无操作 */ }
        }
        // Returning false leaves delivery of the resource to the target up to Glide.
        return false
    }
}
