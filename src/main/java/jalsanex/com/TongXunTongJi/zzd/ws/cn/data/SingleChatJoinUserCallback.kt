/*
 * Handles the reply to adding a user to a one-to-one chat, where the server answers with a
 * CreateGroupData payload. Gson reads the body as a JSON object, and a "code" of 1 maps "data" to
 * CreateGroupData for onSuccess. Any other code becomes an exception carrying the server
 * "message", so every failure, including an empty body, ends in the single catch that logs and
 * calls onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import okhttp3.Call
import okhttp3.Response

class SingleChatJoinUserCallback(
    private val callback: NetworkManager.Callback<CreateGroupData>
) : okhttp3.Callback {

    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "singleChatJoinUser network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val bodyString = response.body?.string() ?: throw Exception("Empty response")
            AppLogger.d("A1a1", "singleChatJoinUser response: $bodyString")
            val gson = Gson()
            val json = gson.fromJson(bodyString, JsonObject::class.java)
            // A missing "code" falls back to -1, which takes the error branch.
            val code = json.get("code")?.asInt ?: -1
            if (code == 1) {
                val dataObj = json.getAsJsonObject("data")
                val data: CreateGroupData? = gson.fromJson(dataObj, CreateGroupData::class.java)
                AppLogger.d("A1a1", "singleChatJoinUser parsed: chatId=${data?.chat_id}, receiverId=${data?.receiver_id}")
                callback.onSuccess(data!!)
            } else {
                val message = json.get("message")?.asString ?: "Unknown error"
                throw Exception(message)
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "singleChatJoinUser error", e)
            callback.onError(e.message ?: "解析错误")
        }
    }
}
