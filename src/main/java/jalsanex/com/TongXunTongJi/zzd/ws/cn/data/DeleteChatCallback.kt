/*
 * Follows the same no-payload flow as the other callbacks, except that it first reads the body
 * with peekBody, so parseStringResponse still receives an unconsumed body.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DeleteChatCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "deleteChat onFailure: ${e.message}")
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        // 先打印原始响应内容
        val bodyStr = try {
            // peekBody copies up to the given byte count without consuming the body, and
            // Long.MAX_VALUE takes all of it.
            response.peekBody(Long.MAX_VALUE).string()
        } catch (e: IOException) {
            AppLogger.e("A1a1", "deleteChat read error: ${e.message}")
            callback.onError(e.message ?: "Network error")
            // A read failure ends handling here, so parseStringResponse never runs and onError
            // fires only once.
            return
        }
        AppLogger.d("A1a1", "deleteChat onResponse: code=${response.code}, body=$bodyStr")
        
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "deleteChat parse error: ${e.message}")
            callback.onError(e.message ?: "Parse error")
        }
    }
}
