/*
 * Turns an OkHttp reply for one friend request's details into a FriendRequestDetailResponse and
 * hands it, or an error message, to the wrapped NetworkManager.Callback. Each call reaches cb
 * once. Transport failures, a code other than 1, empty data and parse exceptions all end in
 * onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequestDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class FriendRequestInfoCallback(private val cb: NetworkManager.Callback<FriendRequestDetailResponse>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        cb.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val body = response.body?.string()
            AppLogger.d("A1a1", "getFriendRequestInfo /api/friend/requestInfo 原始响应: $body")
            val jsonResp = NetworkManager.gson.fromJson(body, JsonObject::class.java)
            // A missing body makes Gson return null, so jsonResp is null. The code then falls back
            // to -1, which takes the error branch and reports "Unknown error".
            val code = jsonResp?.get("code")?.asInt ?: -1

            if (code == 1) {
                val dataElement = jsonResp?.get("data")
                val detail = NetworkManager.gson.fromJson(dataElement, FriendRequestDetailResponse::class.java)
                
                AppLogger.d("A1a1", "getFriendRequestInfo 解析后: request.source=${detail?.request?.source}, source(顶层)=${detail?.source}, user=${detail?.user?.name}")
                AppLogger.d("A1a1", "getFriendRequestInfo relationship: is_friend=${detail?.relationship?.is_friend}, add_source=${detail?.relationship?.add_source}, add_active=${detail?.relationship?.add_active}")
                
                // A data field that is absent or JSON null parses to a null detail, which is
                // reported as an error rather than passed on.
                if (detail != null) cb.onSuccess(detail) else cb.onError("Empty response data")
            } else {
                val msg = jsonResp?.get("message")?.asString ?: "Unknown error"
                cb.onError(msg)
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getFriendRequestInfo 解析错误", e)
            cb.onError(e.message ?: "Parse error")
        }
    }
}
