/*
 * Maps the message-revoke OkHttp result onto NetworkManager.Callback<Any>. That callback's type is
 * non-null, so success passes the literal "Success" rather than null. Failures and parse
 * exceptions pass their message, or an English fallback when the message is null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 撤回消息（使用 okhttp3.Callback 直接请求）。
 */
class RevokeMessageCallback(
    private val callback: NetworkManager.Callback<Any>,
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
