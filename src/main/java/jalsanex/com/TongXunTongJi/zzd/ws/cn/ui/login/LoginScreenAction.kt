/*
 * Zero-argument action bound to a LoginActivity: kind 0 invokes handleLogin, and any other kind
 * invokes sendSmsCode.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

class LoginScreenAction(private val kind: Int, private val activity: LoginActivity) : () -> Unit {
    override fun invoke() {
        activity.apply {
            when (kind) {
                0 -> handleLogin()
                else -> sendSmsCode()
            }

        }
    }
}
