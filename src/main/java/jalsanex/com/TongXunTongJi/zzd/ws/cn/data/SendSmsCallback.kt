/*
 * Relays the SMS verification request result to NetworkManager.Callback<String>. Because that
 * callback's type is non-null, success passes the literal "Success". Any IOException, or exception
 * from NetworkManager.parseStringResponse, becomes onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 发送短信验证码（使用 okhttp3.Callback 直接请求）。
 */
class SendSmsCallback(
    private val callback: NetworkManager.Callback<String>,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess("Success")
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
