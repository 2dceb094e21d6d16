package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

/**
 * Runs one of five FriendRequestDetailActivity UI steps picked by mode. Modes 0, 1, 3 and any other
 * value report a failed accept, request fetch, user-detail load and refuse, with text as the error.
 * For mode 2, text is the image URL shown in ivAvatar.
 */
class UiTaskRunnable(
    val activity: FriendRequestDetailActivity,
    val text: String,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> FriendRequestDetailActivity.onAcceptFailed(activity, text)
            1 -> FriendRequestDetailActivity.onFetchFailed(activity, text)
            2 -> {
                // The runnable may run after the screen has closed, so no image load starts for a
                // finishing or destroyed activity.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    val scale = activity.resources.displayMetrics.density
                    // 12dp corner radius in pixels, e.g. density 3.0 gives 36 px, and 2.625 gives
                    // 31 px after truncation.
                    val cornerRadiusPx = (12 * scale).toInt()

                    Glide.with(activity)
                        .load(text)
                        .placeholder(R.drawable.bg_avatar)
                        .error(R.drawable.bg_avatar)
                        .transform(
                            CenterCrop(),
                            RoundedCorners(cornerRadiusPx)
                        )
                        .into(activity.ivAvatar)
                }
            }
            3 -> FriendRequestDetailActivity.onUserDetailFailed(activity, text)
            else -> FriendRequestDetailActivity.onRefuseFailed(activity, text)
        }
    }
}
