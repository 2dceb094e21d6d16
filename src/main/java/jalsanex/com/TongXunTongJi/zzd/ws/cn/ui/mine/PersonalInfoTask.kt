/*
 * A Runnable that takes an integer action code and one string payload and acts on
 * PersonalInfoActivity. Codes 0, 1, 5 and 6 load the payload as an image into ivAvatar through
 * Glide, using center crop, rounded corners and the same placeholder and error drawable. Codes 0
 * and 1 also attach a GlideAvatarListener built with the payload and that code. The other codes
 * pass the payload on to activity callbacks for avatar, name and sex results. For those codes the
 * payload is whatever string the caller supplied, not necessarily a URL.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class PersonalInfoTask(
    private val activity: PersonalInfoActivity,
    private val payload: String,
    private val action: Int
) : Runnable {
    /**
     * Takes the same arguments with payload first. It builds a task identical to one made with the
     * primary constructor.
     */
    constructor(payload: String, activity: PersonalInfoActivity, action: Int) : this(activity, payload, action)

    override fun run() {
        val avatarURL = payload
        when (action) {
            0 -> {
                Glide.with(activity)
                    .load(avatarURL)
                    .placeholder(2131230862)
                    .error(2131230862)
                    .listener(GlideAvatarListener(avatarURL, 0))
                    .transform(
                        CenterCrop(),
                        RoundedCorners((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .into(activity.ivAvatar)
            }
            1 -> {
                Glide.with(activity)
                    .load(avatarURL)
                    .placeholder(2131230862)
                    .error(2131230862)
                    .listener(GlideAvatarListener(avatarURL, 1))
                    .transform(
                        CenterCrop(),
                        RoundedCorners((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .into(activity.ivAvatar)
            }
            2 -> activity.onAvatarUpdated(avatarURL)
            3 -> activity.cacheAvatarUserInfo(avatarURL)
            4 -> activity.onAvatarUpdateError(avatarURL)
            // Codes 5 and 6 perform the same load as 0 and 1 but without a listener.
            5 -> {
                Glide.with(activity)
                    .load(avatarURL)
                    .placeholder(2131230862)
                    .error(2131230862)
                    .transform(
                        CenterCrop(),
                        RoundedCorners((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .into(activity.ivAvatar)
            }
            6 -> {
                Glide.with(activity)
                    .load(avatarURL)
                    .placeholder(2131230862)
                    .error(2131230862)
                    .transform(
                        CenterCrop(),
                        RoundedCorners((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .into(activity.ivAvatar)
            }
            7 -> activity.onNameUpdated(avatarURL)
            8 -> activity.onNameUpdateError(avatarURL)
            9 -> activity.onSexUpdateError(avatarURL)
            10 -> activity.onSexUpdated(avatarURL)
            else -> activity.onUploadError(avatarURL)
        }
    }
}
