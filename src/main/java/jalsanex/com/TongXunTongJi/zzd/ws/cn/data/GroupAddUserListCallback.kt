/*
 * Decodes the friends who can be added to a group from an OkHttp reply. It uses
 * NetworkManager.parseResponse with an InvitableFriendListType token, then reports the result to
 * the wrapped callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.InvitableFriend
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 服务端返回可加入群聊好友列表 Callback
 */
class GroupAddUserListCallback(
    private val callback: NetworkManager.Callback<List<InvitableFriend>>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onError(e.message ?: "网络错误")
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val typeToken = InvitableFriendListType()
            val list = NetworkManager.parseResponse(response, typeToken)
            // Null from the parser becomes an empty list. Any thrown exception becomes onError.
            callback.onSuccess(list ?: emptyList())
        } catch (e: Exception) {
            callback.onError(e.message ?: "解析错误")
        }
    }
}
