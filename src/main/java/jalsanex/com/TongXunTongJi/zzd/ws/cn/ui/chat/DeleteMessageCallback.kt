/*
 * Runs after the server confirms a single-message delete. On success it posts ChatRoomTask mode 4
 * through safeDbExecute and mode 5 on the UI thread, and an error goes to ChatRoomActionTask mode
 * 1. The two helpers delete the row by id and remove the list item.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager

class DeleteMessageCallback(private val activity: ChatRoomActivity, private val messageId: Int) : NetworkManager.Callback<Any> {
    fun deleteMessageFromDatabase() {
        DatabaseManager.getDatabase(activity).messageDao().deleteById(messageId)
    }

    fun removeItemById() {
        // Compares localId narrowed to Int with messageId. Only the first match is removed, and it
        // is notified by its position.
        val idx = activity.items.indexOfFirst { it.localId.toInt() == messageId }
        if (idx >= 0) {
            activity.items.removeAt(idx)
            activity.adapter.notifyItemRemoved(idx)
        }
    }

    override fun onSuccess(data: Any) {
        activity.safeDbExecute(ChatRoomTask(activity, messageId, 4)::run)
        activity.runOnUiThread(ChatRoomTask(activity, messageId, 5))
    }

    override fun onError(error: String) {
        activity.runOnUiThread(ChatRoomActionTask(activity, error, 1))
    }
}
