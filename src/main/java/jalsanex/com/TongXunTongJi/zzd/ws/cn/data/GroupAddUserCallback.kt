/*
 * Handles the reply to adding users to a group and produces CreateGroupData holding the chat and
 * receiver ids. The body is read once, the JSON envelope's "code" is checked, and code 1 maps
 * "data" with a new Gson. Every other outcome, including a null body, ends in onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class GroupAddUserCallback(
    private val callback: NetworkManager.Callback<CreateGroupData>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        AppLogger.e("A1a1", "groupAddUser network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            val responseBody = response.body?.string() ?: throw Exception("Empty response")
            AppLogger.d("A1a1", "groupAddUser response: $responseBody")
            val gson = Gson()
            val jsonObject = gson.fromJson(responseBody, JsonObject::class.java)
            // A missing "code" counts as -1, which means failure.
            val code = jsonObject.get("code")?.asInt ?: -1
            if (code == 1) {
                val groupData = gson.fromJson(jsonObject.getAsJsonObject("data"), CreateGroupData::class.java)
                AppLogger.d("A1a1", "groupAddUser parsed: chatId=${groupData?.chat_id}, receiverId=${groupData?.receiver_id}")
                // An absent "data" makes Gson return null, so the !! throws and the catch reports
                // the error.
                callback.onSuccess(groupData!!)
            } else {
                // Server rejections are thrown so that the catch logs them and passes the server's
                // "message" to onError.
                throw Exception(jsonObject.get("message")?.asString ?: "Unknown error")
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "groupAddUser error", e)
            callback.onError(e.message ?: "解析错误")
        }
    }
}
