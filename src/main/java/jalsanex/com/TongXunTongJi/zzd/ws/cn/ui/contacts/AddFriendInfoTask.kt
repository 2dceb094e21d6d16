/*
 * Each instance carries one string, and kind picks the activity method that gets it. Kinds 0 to 3
 * call straight into the activity, and any other kind treats the string as an image URL for the
 * avatar view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

// Runs one of several UI-thread actions for AddFriendInfoActivity, selected by kind
class AddFriendInfoTask(
    val activity: AddFriendInfoActivity,
    val content: String,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
        0 -> activity.saveUserInfoCache(content)
        1 -> activity.onLoadUserDetailError(content)
        2 -> activity.onUpdateRemarkSuccess(content)
        3 -> activity.onUpdateRemarkError(content)
        else -> {
            // Glide rejects loads for a destroyed activity, so the load is skipped once the
            // activity is finishing or gone.
            if (!activity.isDestroyed && !activity.isFinishing) {
                // Corner radius is 12 dp in pixels, cut down by toInt: at density 2.75 that gives
                // 33.0, so 33 px.
                val radius = (12 * activity.resources.displayMetrics.density).toInt()
                Glide.with(activity)
                    .load(content)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .transform(CenterCrop(), RoundedCorners(radius))
                    .into(activity.ivAvatar)
            }
        }
    }
    }
}
