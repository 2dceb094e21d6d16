/*
 * Handles clicks on the SDK's authorization page UI and ends the login on switch or back controls.
 * Either branch sets finishedFlag, closes the page through helperHolder and records
 * LoginAuthHelper.startTime under the lock. It then passes pendingFlag, not finishedFlag, to
 * finishOnce with SWITCH_TO_SMS or USER_CANCELLED.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.app.Activity
import android.content.Context
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import kotlin.jvm.internal.Ref

internal class UiClickListener(
    private val callback: LoginCallback,
    private val activity: Activity,
    private val finishedFlag: Ref.BooleanRef,
    private val pendingFlag: Ref.BooleanRef,
    private val helperHolder: Ref.ObjectRef<PhoneNumberAuthHelper>,
) : AuthUIControlClickListener {
    override fun onClick(code: String?, context: Context?, json: String?) {
        AppLogger.d("A1a1", "one-click sdk: uiClick code=$code json=${json?.take(200)}")
        when {
            // Matching is a case-insensitive substring test, and switch is tested first, so a code
            // containing both "switch" and "Back" ends as SWITCH_TO_SMS. A null code or any other
            // code falls through to the empty branch.
            code?.contains("switch", ignoreCase = true) == true -> {
                // Set first so that code reading the same flag, such as TokenResultHandler's early
                // returns, treats the flow as finished.
                finishedFlag.element = true
                try {
                    val h = helperHolder.element!!
                    if (h is PhoneNumberAuthHelper) h.quitLoginPage()
                } catch (_: Throwable) {}
                synchronized(LoginAuthHelper.lock) { LoginAuthHelper.startTime = System.currentTimeMillis() }
                LoginAuthHelper.finishOnce(pendingFlag, activity, callback, "SWITCH_TO_SMS")
            }
            code?.contains("back", ignoreCase = true) == true -> {
                finishedFlag.element = true
                try {
                    val h = helperHolder.element!!
                    if (h is PhoneNumberAuthHelper) h.quitLoginPage()
                } catch (_: Throwable) {}
                synchronized(LoginAuthHelper.lock) { LoginAuthHelper.startTime = System.currentTimeMillis() }
                LoginAuthHelper.finishOnce(pendingFlag, activity, callback, "USER_CANCELLED")
            }
            else -> {}
        }
    }
}
