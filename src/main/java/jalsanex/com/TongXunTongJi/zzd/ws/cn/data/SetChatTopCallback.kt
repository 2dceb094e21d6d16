/*
 * Turns the OkHttp result of a pin-to-top change into a null success or an error string. The call
 * counts as successful only when NetworkManager.parseStringResponse returns without throwing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/** 置顶设置结果回调 */
class SetChatTopCallback(
    private val callback: NetworkManager.Callback<Any?>
) : okhttp3.Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "setChatTop onFailure: ${e.message}")
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        // peekBody copies the body without consuming it, leaving it for parseStringResponse. A
        // read IOException goes through onFailure, so parsing is skipped and the caller sees the
        // network-error path.
        val rawBody = try { response.peekBody(Long.MAX_VALUE).string() } catch (e: IOException) { onFailure(call, e); return }
        AppLogger.d("A1a1", "setChatTop onResponse: code=${response.code}, body=$rawBody")
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "setChatTop parse error: ${e.message}")
            callback.onError(e.message ?: "Parse error")
        }
    }
}
