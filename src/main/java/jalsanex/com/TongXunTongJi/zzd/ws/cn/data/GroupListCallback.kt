/*
 * Builds the group chat list by walking the reply's JSON tree with JsonParser instead of mapping
 * it to a response class. Each data element becomes a GroupChatInfo, with avatar re-encoded as
 * JSON text. The finished list goes to onSuccess. Any exception, including one from a null body,
 * goes to onError.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupChatInfo
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 服务端返回群聊列表回调
 */
class GroupListCallback(
    private val callback: NetworkManager.Callback<List<GroupChatInfo>>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.e("A1a1", "[群聊列表] 请求失败: ${e.message}")
        callback.onError(e.message ?: "网络错误")
    }
    
    override fun onResponse(call: Call, response: Response) {
        try {
            val body = response.body?.string() ?: throw Exception("空响应")
            AppLogger.d("A1a1", "[群聊列表] 响应: $body")
            
            // 解析响应
            val json = JsonParser.parseString(body).asJsonObject
            // Success rests only on this array. If data is absent, the loop throws and the catch
            // reports it.
            val groupArray = json.getAsJsonArray("data")
            
            val groupList = mutableListOf<GroupChatInfo>()
            for (element in groupArray) {
                val obj = element.asJsonObject
                
                // avatar 字段可能是字符串数组或 null
                val avatarEl = obj.get("avatar")
                // An array such as ["a.png","b.png"] decodes to two strings. A plain string fails
                // to decode and yields an empty list.
                val avatarList = if (avatarEl != null && !avatarEl.isJsonNull) {
                    try {
                        val type = AvatarListType().type
                        NetworkManager.gson.fromJson<List<String>>(avatarEl, type) ?: emptyList()
                    } catch (e: Exception) { emptyList() }
                } else { emptyList() }
                
                // id, name and chat_id are required, so one element that lacks them fails the
                // whole response; num defaults to 0. The two-item avatar list above is stored as
                // the text ["a.png","b.png"], and an empty list is stored as null.
                val groupInfo = GroupChatInfo(
                    id = obj.get("id").asInt,
                    name = obj.get("name").asString,
                    chat_id = obj.get("chat_id").asInt,
                    avatar = if (avatarList.isNotEmpty()) NetworkManager.gson.toJson(avatarList) else null,
                    num = if (obj.has("num")) obj.get("num").asInt else 0
                )
                groupList.add(groupInfo)
            }
            
            AppLogger.d("A1a1", "[群聊列表] 获取成功, 数量: ${groupList.size}")
            groupList.forEach { group ->
                AppLogger.d("A1a1", "[群聊列表] - id=${group.id}, chatId=${group.chat_id}, name=${group.name}")
            }
            callback.onSuccess(groupList)
            
        } catch (e: Exception) {
            AppLogger.e("A1a1", "[群聊列表] 解析失败: ${e.message}")
            callback.onError(e.message ?: "解析错误")
        }
    }
}
