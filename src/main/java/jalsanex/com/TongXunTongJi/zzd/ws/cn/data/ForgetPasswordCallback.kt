/*
 * Parses a forgot-password reply into RegisterData through NetworkManager.parseResponse, with
 * ForgetPasswordTypeToken supplying the generic type to Gson. A null result is reported as "Empty
 * response data". Transport and parse exceptions go to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 忘记密码回调
 */
class ForgetPasswordCallback(
    private val callback: NetworkManager.Callback<RegisterData>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "Network error")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            val data = NetworkManager.parseResponse(response, ForgetPasswordTypeToken())
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            callback.onError(e.message ?: "Parse error")
        }
    }
}
