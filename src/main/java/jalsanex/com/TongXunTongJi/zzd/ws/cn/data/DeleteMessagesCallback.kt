/*
 * Reports a message deletion. If NetworkManager.parseStringResponse returns without throwing, the
 * caller gets the fixed string "Success". Network failures and parse exceptions go to onError with
 * English fallback texts.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 删除消息回调
 */
class DeleteMessagesCallback(
    private val callback: NetworkManager.Callback<Any?>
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
