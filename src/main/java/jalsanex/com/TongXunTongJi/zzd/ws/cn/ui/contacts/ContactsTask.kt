/*
 * The carried string goes to one action that kind selects. Kinds 0, 1 and 3 hand it to
 * AddFriendHandleScanResult, AddFriendLoadMyQrCode and AddFriendSearchUser. Kind 2 loads it as the
 * user's own avatar, and any other kind loads it as the search-result avatar.
 * AddFriendResultLambda posts kinds 2 and 4 through runOnUiThread, so these actions touch views on
 * the main thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

// Runs one of several UI-thread actions for AddFriendActivity, selected by kind
class ContactsTask(
    val activity: AddFriendActivity,
    val content: String,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
        0 -> AddFriendHandleScanResult.invokeOnSuccess(activity, content)
        1 -> AddFriendLoadMyQrCode.invokeOnError(activity, content)
        2 -> {
            // The avatar load runs only while the activity is alive, because Glide.with fails for
            // a destroyed activity.
            if (!activity.isDestroyed && !activity.isFinishing) {
                // 12 dp rounded down to whole pixels, e.g. density 3.0 gives 36 px.
                val radius = (12 * activity.resources.displayMetrics.density).toInt()
                Glide.with(activity)
                    .load(content)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .transform(CenterCrop(), RoundedCorners(radius))
                    .into(activity.ivUserAvatar)
            }
        }
        3 -> AddFriendSearchUser.invokeOnError(activity, content)
        else -> {
            // Same guarded load as kind 2, except the target is ivResultAvatar rather than
            // ivUserAvatar.
            if (!activity.isDestroyed && !activity.isFinishing) {
                val radius = (12 * activity.resources.displayMetrics.density).toInt()
                Glide.with(activity)
                    .load(content)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .transform(CenterCrop(), RoundedCorners(radius))
                    .into(activity.ivResultAvatar)
            }
        }
    }
    }
}
