package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 撤回消息回调
 */
class RecallMessageCallback(
    private val activity: ChatRoomActivity,
    private val item: UiChatMessage,
    private val position: Int
) : NetworkManager.Callback<Any> {

    /**
     * The local row is marked revoked on a plain background thread. The list entry with the same id,
     * if still present, is replaced with a revoked copy, and only that row is redrawn.
     */
    override fun onSuccess(data: Any) {
        Thread(ChatRoomActionRunnable(activity, item, 2)).start()
        activity.runOnUiThread {
            val index = activity.items.indexOfFirst { it.id == item.id }
            if (index >= 0) {
                activity.items[index] = item.copy(isRevoked = true)
                activity.adapter.notifyItemChanged(index)
            }
            ToastUtils.showText(activity, "撤回成功")
        }
    }

    /**
     * Failure leaves both the database and the list unchanged; only a toast is shown.
     */
    override fun onError(error: String) {
        activity.runOnUiThread(ChatRoomActionTask(activity, error, 6))
    }

    companion object {
        @JvmStatic
        fun revokeInDatabase(activity: ChatRoomActivity, item: UiChatMessage) {
            DatabaseManager.getDatabase(activity).messageDao().revokeMessage(item.id.toInt())
        }
    }
}
