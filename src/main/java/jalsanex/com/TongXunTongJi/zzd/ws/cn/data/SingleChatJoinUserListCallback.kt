/*
 * Loads the friends who can be invited into a single chat. The body is first peeked for logging,
 * and then the same response goes to NetworkManager.parseResponse with a List<InvitableFriend>
 * TypeToken.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.InvitableFriend
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.reflect.TypeToken

internal class SingleChatJoinUserListCallback(
    private val callback: NetworkManager.Callback<List<InvitableFriend>>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        AppLogger.e("A1a1", "getSingleChatJoinUserList onFailure: ${e.message}", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        val rawResponse = try {
            // peekBody copies the body without consuming it, so parseResponse can still read it
            // afterwards. Long.MAX_VALUE puts no size limit on the copy.
            response.peekBody(Long.MAX_VALUE).string()
        } catch (e: java.io.IOException) {
            AppLogger.e("A1a1", "getSingleChatJoinUserList 读取响应失败: ${e.message}", e)
            // On a read failure the response is closed and the method returns before parsing, so
            // onError is called once.
            response.close()
            callback.onError(e.message ?: "网络错误")
            return
        }
        AppLogger.d("A1a1", "getSingleChatJoinUserList HTTP状态码: ${response.code}")
        AppLogger.d("A1a1", "getSingleChatJoinUserList 原始响应: $rawResponse")
        
        try {
            val friends = NetworkManager.parseResponse(response, object : TypeToken<List<InvitableFriend>>() {})
            AppLogger.d("A1a1", "getSingleChatJoinUserList 解析后共 ${friends?.size ?: 0} 个好友")
            // A null list is delivered as an empty list rather than as an error.
            callback.onSuccess(friends ?: emptyList())
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getSingleChatJoinUserList 解析失败: ${e.message}", e)
            callback.onError(e.message ?: "解析错误")
        }
    }
}
