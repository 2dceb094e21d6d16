/*
 * Reports group member removal as plain success or failure. The reply goes through
 * NetworkManager.parseStringResponse, its result is ignored, and onSuccess receives null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

internal class GroupRemoveUserCallback(
    private val callback: NetworkManager.Callback<Any?>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            // Only whether this call throws matters here, because any exception becomes onError.
            NetworkManager.parseStringResponse(response)
            callback.onSuccess(null)
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
