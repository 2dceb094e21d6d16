/*
 * Handles the result of creating a chat session. On success it moves to the UI thread, hides the
 * loading view, stores the new chatId, loads local messages and then refreshes from the network.
 * An error is passed to ChatRoomActionTask with mode 0.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.CreateChatResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class CreateChatSessionCallback(private val activity: ChatRoomActivity) : NetworkManager.Callback<CreateChatResponse> {
    override fun onSuccess(data: CreateChatResponse) {
        activity.runOnUiThread { applyCreatedSession(data) }
    }

    override fun onError(error: String) {
        activity.runOnUiThread(ChatRoomActionTask(activity, error, 0))
    }

    fun showCreateSessionError(error: String) {
        activity.hideLoading()
        ToastUtils.showText(activity, "创建会话失败: $error")
    }

    internal fun applyCreatedSession(data: CreateChatResponse) {
        activity.hideLoading()
        // Set before the two loads, since neither load call is given a chat id.
        activity.chatId = data.chatId
        activity.loadLocalMessages()
        activity.refreshFromNetwork(false)
    }
}
