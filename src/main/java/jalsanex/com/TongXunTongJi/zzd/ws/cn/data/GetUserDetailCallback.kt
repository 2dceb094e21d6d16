/*
 * Fetches a user's detail by checking the JSON envelope's "code" with the shared
 * NetworkManager.gson. It then maps "data" into UserDetailResponse, logging both the raw and the
 * parsed forms.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.UserDetailResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.JsonObject

internal class GetUserDetailCallback(
    private val callback: NetworkManager.Callback<UserDetailResponse>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        callback.onError(e.message ?: "Network error")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val rawResponse = response.body?.string()
            AppLogger.d("A1a1", "getUserDetail /api/user/userInfo 原始响应: $rawResponse")
            
            val json = NetworkManager.gson.fromJson(rawResponse, JsonObject::class.java)
            // Gson returns null for a null or empty body, so json is null there and code falls
            // back to -1.
            val code = json?.get("code")?.asInt ?: -1
            if (code != 1) {
                // A non-1 code is reported directly and returns, rather than being thrown into the
                // catch.
                callback.onError(json?.get("message")?.asString ?: "Unknown error")
                return
            }
            
            val dataJson = json?.get("data")
            val data = NetworkManager.gson.fromJson(dataJson, UserDetailResponse::class.java)
            
            val user = data?.user
            val relationship = data?.relationship
            
            AppLogger.d("A1a1", "getUserDetail 解析后: user=$user, relationship=$relationship")
            AppLogger.d("A1a1", "getUserDetail relationship.add_source=${data?.relationship?.add_source}")
            
            // An absent or JSON-null "data" makes Gson return null, which is reported as "Empty
            // response data".
            if (data != null) {
                callback.onSuccess(data)
            } else {
                callback.onError("Empty response data")
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getUserDetail 解析错误", e)
            callback.onError(e.message ?: "Parse error")
        }
    }
}
