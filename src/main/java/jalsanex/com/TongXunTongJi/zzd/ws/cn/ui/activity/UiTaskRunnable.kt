package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import T0.B_2
import T0.i_2
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import com.bumptech.glide.b_2

/**
 * Runs one of five FriendRequestDetailActivity actions picked by mode. Any mode other than 0 to 3
 * runs refuseRequest. For mode 2, text is the image URL shown in ivAvatar.
 */
class UiTaskRunnable(
    val activity: FriendRequestDetailActivity,
    val text: String,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> FriendRequestDetailActivity.acceptRequest(activity, text)
            1 -> FriendRequestDetailActivity.fetchRequestData(activity, text)
            2 -> {
                // The runnable may run after the screen has closed, so no image load starts for a
                // finishing or destroyed activity.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    val scale = activity.resources.displayMetrics.density
                    // 12dp corner radius in pixels, e.g. density 3.0 gives 36 px, and 2.625 gives
                    // 31 px after truncation.
                    val cornerRadiusPx = (12 * scale).toInt()

                    b_2.b(activity)
                        .d(activity)
                        .r(text)
                        .l(R.drawable.bg_avatar)
                        .f(R.drawable.bg_avatar)
                        .x(
                            i_2(),
                            B_2(cornerRadiusPx)
                        )
                        .F(activity.ivAvatar)
                }
            }
            3 -> FriendRequestDetailActivity.loadUserDetail(activity, text)
            else -> FriendRequestDetailActivity.refuseRequest(activity, text)
        }
    }
}
