/*
 * Adapts an OkHttp call to a NetworkManager.Callback<String>, reporting the literal "Success"
 * rather than any server text once parseStringResponse accepts the response.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 删除账户请求回调
 */
class DeleteAccountCallback(
    private val callback: NetworkManager.Callback<String>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        // A fixed text is used when the IOException has no message.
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
