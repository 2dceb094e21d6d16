/*
 * Reads the raw body itself instead of using the NetworkManager parsing helpers, accepts the
 * response only when its code field is 1, and maps the data object to CreateGroupData for the
 * NetworkManager.Callback. Every failure, including a code other than 1, passes through the single
 * catch block to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateGroupData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 创建群聊 API 回调
 */
class CreateChatGroupCallback(
    private val callback: NetworkManager.Callback<CreateGroupData>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "createChat network error", e)
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            // An OkHttp body can be read only once, so responseBody is kept and reused for every
            // step below.
            val responseBody = response.body?.string() ?: throw Exception("Empty response")

            AppLogger.d("A1a1", "createChat response: $responseBody")

            val gson = Gson()
            val jsonObject = gson.fromJson(responseBody, JsonObject::class.java)

            // 检查 code 字段是否为 1
            val code = jsonObject.get("code")?.asInt ?: -1
            // A missing code defaults to -1, which also fails this check. For example,
            // {"code":0,"message":"x"} throws Exception("x"), and onError receives "x".
            if (code != 1) {
                val message = jsonObject.get("message")?.asString ?: "Unknown error"
                throw Exception(message)
            }

            val dataObject = jsonObject.getAsJsonObject("data")
            val createData: CreateGroupData? = gson.fromJson(dataObject, CreateGroupData::class.java)

            AppLogger.d("A1a1", "createChat parsed: chatId=${createData?.chat_id}, type=${createData?.type}, num=${createData?.num}")

            // If data is absent, createData is null and the !! throws, so the error is reported
            // through the catch block.
            callback.onSuccess(createData!!)
        } catch (e: Exception) {
            AppLogger.e("A1a1", "createChat error", e)
            callback.onError(e.message ?: "解析错误")
        }
    }
}
