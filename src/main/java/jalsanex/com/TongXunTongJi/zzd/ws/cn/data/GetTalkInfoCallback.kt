/*
 * Turns the reply to a talk-info request into a TalkInfoData or an error message for the wrapped
 * NetworkManager.Callback. The body is read once and parsed as a JSON envelope. Only code 1
 * reaches onSuccess, with "data" mapped by Gson.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.TalkInfoData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.Gson
import com.google.gson.JsonObject

internal class GetTalkInfoCallback(
    private val callback: NetworkManager.Callback<TalkInfoData>
) : okhttp3.Callback {
    override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
        AppLogger.e("A1a1", "getTalkInfo network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        try {
            // Reading the body consumes it, so it is read only here. A null body is thrown so that
            // it ends in onError like any parse failure.
            val responseBody = response.body?.string() ?: throw Exception("Empty response")
            AppLogger.d("A1a1", "getTalkInfo response: $responseBody")
            val gson = Gson()
            val jsonObject = gson.fromJson(responseBody, JsonObject::class.java)
            // A missing "code" counts as -1 and so takes the error branch.
            val code = jsonObject.get("code")?.asInt ?: -1
            if (code == 1) {
                val talkInfoData = gson.fromJson(jsonObject.getAsJsonObject("data"), TalkInfoData::class.java)
                AppLogger.d("A1a1", "getTalkInfo parsed: isDeleted=${talkInfoData.isDeleted}, isTop=${talkInfoData.setting.isTop}, isDisturb=${talkInfoData.setting.isDisturb}")
                callback.onSuccess(talkInfoData!!)
            } else {
                // Throwing sends server rejections through the same catch, which passes the
                // server's "message" on as e.message.
                throw Exception(jsonObject.get("message")?.asString ?: "Unknown error")
            }
        } catch (e: Exception) {
            AppLogger.e("A1a1", "getTalkInfo error", e)
            callback.onError(e.message ?: "解析错误")
        }
    }
}
