package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * Result of a one-click authorization for LoginActivity: a token goes on to fetch the phone
 * number; a failure code ends the attempt on the UI thread (see onFailure).
 */
class LoginCallback(val kind: Int, private val activity: LoginActivity) : (String) -> Unit {

    fun onSuccess(token: String, carrier: String) {
        activity.fetchOneClickPhone(token, carrier)
    }

    fun onAuthFailure(msg: String) = onFailure(msg)

    override fun invoke(msg: String) = onFailure(msg)

    /**
     * The attempt is over, so the one-click button is released before the code is checked.
     * USER_CANCELLED, AUTH_IN_PROGRESS and AUTH_TIMEOUT end silently; SWITCH_TO_SMS shows the SMS
     * form; any other code is logged and shown.
     */
    fun onFailure(msg: String) {
        activity.runOnUiThread {
            activity.isOneClickAuthorizing = false
            activity.pendingOneClickLoginAfterAuth = false
            activity.updateOneClickPrimaryEnabledState()
            when (msg) {
                "USER_CANCELLED", "AUTH_IN_PROGRESS", "AUTH_TIMEOUT" -> {}
                "SWITCH_TO_SMS" -> {
                    activity.isPasswordMode = false
                    activity.updateModeUI()
                }
                "AUTH_PAGE_ALREADY_EXISTS" -> ToastUtils.showText(activity, "操作太快，请稍后重试")
                else -> {
                    AppLogger.e("LoginActivity", "一键登录失败(inner): $msg")
                    ToastUtils.showText(activity, "一键登录失败: $msg")
                }
            }
        }
    }
}
