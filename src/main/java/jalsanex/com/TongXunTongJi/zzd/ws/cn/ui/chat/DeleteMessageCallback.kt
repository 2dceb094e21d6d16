package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * The local copy is removed only after the server confirms the delete. On error the row and the
 * item stay, and a toast is shown.
 */
class DeleteMessageCallback(private val activity: ChatRoomActivity, private val messageId: Int) : NetworkManager.Callback<Any> {
    private fun deleteMessageFromDatabase() {
        DatabaseManager.getDatabase(activity).messageDao().deleteById(messageId)
    }

    private fun removeItemById() {
        // Only the first matching item is removed.
        val idx = activity.items.indexOfFirst { it.localId.toInt() == messageId }
        if (idx >= 0) {
            activity.items.removeAt(idx)
            activity.adapter.notifyItemRemoved(idx)
        }
    }

    override fun onSuccess(data: Any) {
        // The database delete and the list update are not ordered with respect to each other.
        activity.safeDbExecute { deleteMessageFromDatabase() }
        activity.runOnUiThread { removeItemById() }
    }

    override fun onError(error: String) {
        activity.runOnUiThread {
            ToastUtils.showText(activity, "删除失败: $error")
        }
    }
}
