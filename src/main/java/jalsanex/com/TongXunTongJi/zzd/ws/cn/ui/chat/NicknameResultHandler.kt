package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

class NicknameResultHandler(

    val activity: EditMyNicknameActivity,

    val code: Int

) : (String) -> Unit {

    override fun invoke(msg: String) {

        // Posts the result to the UI thread, so invoke may be called from any thread.
        activity.runOnUiThread(androidx.media3.common.util.b_2(activity, msg, code, 10))

    }

}
