package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

/**
 * Runnable that applies one personal-info result to the activity, chosen by the action code: 0, 1,
 * 5 and 6 load the avatar, 2 to 10 call handlers, and anything else ends in onUploadError.
 */
class PersonalInfoTask(
    private val activity: PersonalInfoActivity,
    private val payload: String,
    private val action: Int
) : Runnable {
    /**
     * Same task with the first two arguments swapped, so either argument order builds an identical
     * instance.
     */
    constructor(payload: String, activity: PersonalInfoActivity, action: Int) : this(activity, payload, action)

    override fun run() {
        // payload is the avatar URL only for the loading branches; the handler branches get the
        // same string as their message or value.
        val avatarURL = payload
        when (action) {
            // Branches 0 and 1 differ only in the action code given to GlideAvatarListener, so the
            // listener can tell which path started the load.
            0 -> {
                val density = activity.resources.displayMetrics.density
                com.bumptech.glide.b_2.b(activity)
                    .d(activity)
                    .r(avatarURL)
                    .l(2131230862)
                    .f(2131230862)
                    .H(GlideAvatarListener(avatarURL, 0))
                    .x(
                        T0.i_2(),
                        T0.B_2((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .F(activity.ivAvatar)
            }
            1 -> {
                val avatarURL1 = avatarURL
                com.bumptech.glide.b_2.b(activity)
                    .d(activity)
                    .r(avatarURL1)
                    .l(2131230862)
                    .f(2131230862)
                    .H(GlideAvatarListener(avatarURL1, 1))
                    .x(
                        T0.i_2(),
                        T0.B_2((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .F(activity.ivAvatar)
            }
            2 -> onAvatarUpdated(activity, avatarURL)
            3 -> cacheAvatarUserInfo(activity, avatarURL)
            4 -> onAvatarUpdateError(activity, avatarURL)
            // Branches 5 and 6 load the same way as 0 and 1 but attach no GlideAvatarListener.
            5 -> {
                val avatarURL2 = avatarURL
                val density2 = activity.resources.displayMetrics.density
                com.bumptech.glide.b_2.b(activity)
                    .d(activity)
                    .r(avatarURL2)
                    .l(2131230862)
                    .f(2131230862)
                    .x(
                        T0.i_2(),
                        T0.B_2((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .F(activity.ivAvatar)
            }
            6 -> {
                val avatarURL3 = avatarURL
                val density3 = activity.resources.displayMetrics.density
                com.bumptech.glide.b_2.b(activity)
                    .d(activity)
                    .r(avatarURL3)
                    .l(2131230862)
                    .f(2131230862)
                    .x(
                        T0.i_2(),
                        T0.B_2((12 * activity.resources.displayMetrics.density).toInt())
                    )
                    .F(activity.ivAvatar)
            }
            7 -> onNameUpdated(activity, avatarURL)
            8 -> onNameUpdateError(activity, avatarURL)
            9 -> onSexUpdateError(activity, avatarURL)
            10 -> onSexUpdated(activity, avatarURL)
            else -> onUploadError(activity, avatarURL)
        }
    }
}
