// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth, not served by any
// registry). A plain stand-in: no auth page. getLoginToken hands back, on the main thread through
// the TokenResultListener, a token for the device's phone number, read from the system property
// "carrier.phone": with it, onTokenSuccess {"code":"600000","token":"stub-token:<phone>","vendor":"CMCC"}
// (the replacement server maps "stub-token:<phone>" to that phone); without it (no SIM, no cellular
// network), onTokenFailed {"code":"600008","msg":"蜂窝网络不可用"}.
package com.mobile.auth.gatewayauth

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class PhoneNumberAuthHelper private constructor(private val listener: TokenResultListener) {

    companion object {
        const val PHONE_PROPERTY = "carrier.phone"

        @JvmStatic
        fun getInstance(context: Context, listener: TokenResultListener): PhoneNumberAuthHelper =
            PhoneNumberAuthHelper(listener)
    }

    private var sdkInfo: String? = null
    private var uiConfig: AuthUIConfig? = null
    private var uiClickListener: AuthUIControlClickListener? = null
    private val registeredViews = LinkedHashMap<String, AuthRegisterViewConfig>()

    fun setAuthSDKInfo(info: String) { sdkInfo = info }

    fun removeAuthRegisterViewConfig() { registeredViews.clear() }

    fun removeAuthRegisterXmlConfig() {}

    fun setAuthUIConfig(config: AuthUIConfig) { uiConfig = config }

    fun addAuthRegistViewConfig(name: String, config: AuthRegisterViewConfig) { registeredViews[name] = config }

    fun setUIClickListener(listener: AuthUIControlClickListener) { uiClickListener = listener }

    fun getLoginToken(context: Context, timeoutMs: Int) {
        val phone = System.getProperty(PHONE_PROPERTY)
        Handler(Looper.getMainLooper()).post {
            if (!phone.isNullOrBlank()) {
                listener.onTokenSuccess(JSONObject().put("code", "600000").put("token", "stub-token:$phone").put("vendor", "CMCC").toString())
            } else {
                listener.onTokenFailed(JSONObject().put("code", "600008").put("msg", "蜂窝网络不可用").toString())
            }
        }
    }

    fun quitLoginPage() {}

    fun getCurrentCarrierName(): String = "CMCC"
}
