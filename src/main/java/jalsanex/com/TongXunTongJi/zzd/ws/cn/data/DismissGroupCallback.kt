/*
 * Reports a group dismissal. It calls onSuccess(null) once NetworkManager.parseStringResponse
 * returns normally, and ignores what it returns. An IOException, or any exception it throws,
 * becomes onError with a Chinese fallback text.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 解散群组回调
 */
class DismissGroupCallback(
    private val callback: NetworkManager.Callback<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
