/*
 * Handles the /api/friend/list reply. It logs the raw body, parses it into Friend objects via
 * NetworkManager.parseResponse, logs each friend's id, name and remark, and passes the list to the
 * wrapped callback. Failures are logged under A1a1 and sent to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Friend
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.reflect.TypeToken

/** 好友列表回调 */
internal class FriendListCallback(
    private val callback: NetworkManager.Callback<List<Friend>>
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        AppLogger.e("A1a1", "getFriendList onFailure: ${e.message}", e)
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        // peekBody leaves the body unconsumed for parseResponse. If peeking fails, onFailure
        // reports it and handling stops.
        val responseBody = try { response.peekBody(Long.MAX_VALUE).string() } catch (e: java.io.IOException) { onFailure(call, e); return }
        AppLogger.d("A1a1", "getFriendList /api/friend/list 原始响应: $responseBody")
        try {
            val result = NetworkManager.parseResponse<List<Friend>>(response, object : TypeToken<List<Friend>>() {})
            AppLogger.d("A1a1", "getFriendList 解析后共 ${result?.size ?: 0} 个好友")
            result?.forEach { friend ->
                AppLogger.d("A1a1", "  好友: id=${friend.id}, name=${friend.name}, remark=${friend.remark}")
            }
            // A null parse result is reported as an empty friend list rather than an error.
            if (result != null) {
                callback.onSuccess(result)
            } else {
                callback.onSuccess(emptyList())
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getFriendList 解析失败: ${e.message}", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
