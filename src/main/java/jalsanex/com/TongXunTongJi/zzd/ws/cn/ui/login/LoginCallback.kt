package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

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
     * The attempt is over, so the one-click button is released before the code is checked
     * (LoginOutcomeTask's failure-code mode).
     */
    fun onFailure(msg: String) {
        activity.runOnUiThread {
            activity.isOneClickAuthorizing = false
            activity.pendingOneClickLoginAfterAuth = false
            LoginOutcomeTask(3, activity, msg).run()
        }
    }
}
