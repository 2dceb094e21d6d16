/*
 * Parses the login SMS response with NetworkManager.parseResponse and SendLoginSmsTypeToken, whose
 * target type is Any. Whatever comes back is passed straight to NetworkManager.Callback<Any?>.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 发送登录验证码（使用 okhttp3.Callback 直接请求）。
 */
class SendLoginSmsCallback(
    private val callback: NetworkManager.Callback<Any?>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, SendLoginSmsTypeToken())
            // Unlike the search callbacks, a null result still counts as success, since the
            // callback accepts Any?.
            callback.onSuccess(data)
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
