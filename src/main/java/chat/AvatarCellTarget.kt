/*
 * Glide target that stores one loaded bitmap in its GroupAvatarView cell and redraws the view,
 * ignoring loads whose urls batch is no longer the view's avatarUrls.
 */
package chat

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView

/** One GroupAvatarView cell, loaded by ChatActionLambda kind 0; urls is the batch it was started for. */
internal class AvatarCellTarget(
    private val view: GroupAvatarView,
    private val urls: List<*>,
    private val index: Int
) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Identity check: a load from an older list is dropped even when it holds equal URLs.
        if (urls === view.avatarUrls && index in view.bitmaps.indices) {
            view.bitmaps[index] = resource
            view.invalidate()
        }
    }

    /**
     * Empties the slot whatever the batch, as Glide has released the bitmap.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        if (index in view.bitmaps.indices) {
            view.bitmaps[index] = null
        }
    }
}
