/*
 * Turns the one-click login SDK's token callbacks into a single outcome for LoginCallback. A
 * success payload is first checked for the cancel codes, then a token and carrier are read from
 * the root JSON object or its data object. A failure payload is parsed into a GatewayError and
 * routed to cancel, page-already-exists, debug-environment or plain failure. Both paths share
 * finishedFlag and cancelFlag with their creator, reach the helper through helperHolder, and
 * record LoginAuthHelper.startTime under LoginAuthHelper.lock before finishing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.app.Activity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The Ref holders are shared mutable cells, so flag changes made here are seen by every other
 * holder of the same refs.
 */
internal class TokenResultHandler(
    private val callback: LoginCallback,
    private val activity: Activity,
    private val finishedFlag: Ref.BooleanRef,
    private val cancelFlag: Ref.BooleanRef,
    private val helperHolder: Ref.ObjectRef<PhoneNumberAuthHelper>,
) : TokenResultListener {
    override fun onTokenSuccess(token: String?) {
        val tokenStr = token.orEmpty()
        AppLogger.d("A1a1", "one-click sdk: onTokenSuccess ${LoginAuthHelper.parsePayload(tokenStr)}")
        // Once finishedFlag is set, later success callbacks are only logged.
        if (finishedFlag.element) return
        val responseCode = try {
            val o = JSONObject(tokenStr)
            // Reads code and falls back to resultCode when it is blank, e.g.
            // {"code":"","resultCode":"600013"} yields 600013. Text that is not JSON gives an
            // empty code and skips the cancel branch.
            o.optString("code").ifBlank { o.optString("resultCode") }
        } catch (_: Exception) { null }.orEmpty()
        when (responseCode) {
            "600013", "600014", "700000", "700001" -> {
                // Marks the flow as cancelled before closing the page; a null helper or a failing
                // quitLoginPage is swallowed by the catch.
                cancelFlag.element = true
                try {
                    val h = helperHolder.element!!
                    if (h is PhoneNumberAuthHelper) h.quitLoginPage()
                } catch (_: Throwable) {}
                synchronized(LoginAuthHelper.lock) { LoginAuthHelper.startTime = System.currentTimeMillis() }
                LoginAuthHelper.finishOnce(finishedFlag, activity, callback, "USER_CANCELLED")
                return
            }
        }
        val parsed = try {
            val json = JSONObject(tokenStr)
            val data = json.optJSONObject("data")

            // 优先直接 token（根路径）
            val tokenRoot = json.optString("token").takeIf { it.isNotBlank() }
                ?: json.optString("access_token").takeIf { it.isNotBlank() }
                ?: json.optString("accessToken").takeIf { it.isNotBlank() }

            // 如果 root 没有，再尝试 data 内部（防御性）
            val tokenFromData = data?.optString("token")?.takeIf { it.isNotBlank() }
                ?: data?.optString("access_token")?.takeIf { it.isNotBlank() }
                ?: data?.optString("accessToken")?.takeIf { it.isNotBlank() }

            // Root keys win over data keys: {"data":{"token":"abc"}} has no root token, so "abc"
            // from data is used.
            val token = tokenRoot ?: tokenFromData

            val carrierRaw = json.optString("carrier").takeIf { it.isNotBlank() }
                ?: json.optString("vendor").takeIf { it.isNotBlank() }
                ?: json.optString("vendorName").takeIf { it.isNotBlank() }
                ?: json.optString("operatorType").takeIf { it.isNotBlank() }
                ?: json.optString("carrierName").takeIf { it.isNotBlank() }
                ?: data?.optString("carrier")?.takeIf { it.isNotBlank() }
                ?: data?.optString("vendor")?.takeIf { it.isNotBlank() }
                ?: data?.optString("vendorName")?.takeIf { it.isNotBlank() }

            // The first nonblank carrier-like field, or null if none exists, is passed through
            // carrierCode.
            val carrier = LoginAuthHelper.carrierCode(carrierRaw)
            Pair(token, carrier)
        } catch (e: Exception) {
            AppLogger.w("A1a1", "parseGatewayAuthSuccess failed: ${e.message}")
            Pair(null, null)
        }

        val extractedToken = parsed.first
        var carrier = parsed.second
        // Only a nonblank token leads to onSuccess; a payload with neither a cancel code nor a
        // token returns without reporting anything.
        if (!extractedToken.isNullOrBlank()) {
            try {
                val h = helperHolder.element!!
                if (h is PhoneNumberAuthHelper) h.quitLoginPage()
            } catch (_: Throwable) {}
            synchronized(LoginAuthHelper.lock) { LoginAuthHelper.startTime = System.currentTimeMillis() }
            if (carrier == null) {
                // With no carrier in the payload, the helper's current carrier name is used
                // instead.
                val h = helperHolder.element!! as PhoneNumberAuthHelper
                carrier = LoginAuthHelper.carrierCode(h.getCurrentCarrierName())
            }
            val carrierName = carrier.orEmpty()
            // 只回调一次：标记完成并重置登录状态后在主线程返回 token
            if (finishedFlag.element) return
            finishedFlag.element = true
            // Clears the shared running state and helper reference under the same lock that guards
            // startTime.
            synchronized(LoginAuthHelper.lock) {
                LoginAuthHelper.authRunning = false
                LoginAuthHelper.authHelper = null
            }
            // The callback runs on the UI thread because the SDK callback thread is not guaranteed
            // to be the main thread.
            activity.runOnUiThread { callback.onSuccess(extractedToken, carrierName) }
        }
    }

    override fun onTokenFailed(token: String?) {
        val tokenStr = token.orEmpty()
        AppLogger.w("A1a1", "one-click sdk: onTokenFailed ${LoginAuthHelper.parsePayload(tokenStr)}")
        if (finishedFlag.element) return

        val failInfo = try {
            val json = JSONObject(tokenStr)
            val code = json.optString("code").ifBlank { json.optString("resultCode") }
            // Message falls back through msg, message and resultMsg, then to a generic failure
            // text.
            val message = json.optString("msg").ifBlank { json.optString("message") }.ifBlank { json.optString("resultMsg") }.ifBlank { "一键登录失败" }
            // 600013/600014/700000/700001：统一视为用户取消
            val isUserCancel = message.contains("取消") || code == "600013" || code == "600014" ||
                code == "700000" || code == "700001"
            // Code 600005, "debugger" in any case, or the unsafe-environment wording replaces the
            // message and forces isUserCancel to false. For example, {"code":"600005","msg":"取消"}
            // loses its cancel meaning here.
            if (code != "600005" && !message.contains("debugger", ignoreCase = true) && !message.contains("不安全")) {
                GatewayError(code, message, isUserCancel)
            } else {
                GatewayError(code, "当前为调试/不安全环境，一键登录不可用，请断开调试器后重试", false)
            }
        } catch (_: Exception) {
            // Non-JSON input: blank text gives a generic failure, and other text is appended to
            // the message and counts as a cancel when it contains 取消.
            when {
                tokenStr.isBlank() -> GatewayError("", "一键登录失败", false)
                else -> GatewayError("", "一键登录失败：$tokenStr", tokenStr.contains("取消"))
            }
        }
        // 600002：授权页已存在，关闭授权页并以 AUTH_PAGE_ALREADY_EXISTS 结束
        if (failInfo.code == "600002") {
            try {
                val h = helperHolder.element!!
                if (h is PhoneNumberAuthHelper) h.quitLoginPage()
            } catch (_: Throwable) {}
            synchronized(LoginAuthHelper.lock) { LoginAuthHelper.startTime = System.currentTimeMillis() }
            LoginAuthHelper.finishOnce(finishedFlag, activity, callback, "AUTH_PAGE_ALREADY_EXISTS")
            return
        }
        // Scans the raw payload rather than the parsed fields, so "600005" anywhere in the text
        // counts.
        val isDebugger = tokenStr.contains("debugger", ignoreCase = true) || tokenStr.contains("不安全") || tokenStr.contains("600005")
        when {
            // cancelFlag may already be true from an earlier cancel in onTokenSuccess, which turns
            // this failure into USER_CANCELLED as well.
            cancelFlag.element || failInfo.isUserCancel -> {
                cancelFlag.element = true
                try {
                    val h = helperHolder.element!!
                    if (h is PhoneNumberAuthHelper) h.quitLoginPage()
                } catch (_: Throwable) {}
                synchronized(LoginAuthHelper.lock) { LoginAuthHelper.startTime = System.currentTimeMillis() }
                LoginAuthHelper.finishOnce(finishedFlag, activity, callback, "USER_CANCELLED")
            }
            isDebugger ->
                LoginAuthHelper.finishOnce(finishedFlag, activity, callback, failInfo.message)
            else ->
                // 授权失败且非用户取消：统一按失败回调
                LoginAuthHelper.finishOnce(finishedFlag, activity, callback, failInfo.message)
        }
    }
}
