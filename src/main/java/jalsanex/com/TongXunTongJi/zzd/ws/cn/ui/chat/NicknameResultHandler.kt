package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

class NicknameResultHandler(

    val activity: EditMyNicknameActivity,

    val code: Int

) : (String?) -> Unit {

    override fun invoke(msg: String?) {

        // Posts the result to the UI thread, so invoke may be called from any thread. code is the
        // avatar size in pixels.
        activity.runOnUiThread {
            com.bumptech.glide.Glide.with(activity).load(msg).override(code, code).circleCrop()
                .placeholder(jalsanex.com.TongXunTongJi.zzd.ws.cn.R.drawable.ic_default_avatar)
                .error(jalsanex.com.TongXunTongJi.zzd.ws.cn.R.drawable.ic_default_avatar)
                .into(activity.ivUserAvatar)
        }

    }

}
