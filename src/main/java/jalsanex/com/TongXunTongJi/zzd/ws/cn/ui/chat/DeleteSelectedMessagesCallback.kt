package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class DeleteSelectedMessagesCallback(private val activity: ChatRoomActivity, private val ids: List<Int>) : NetworkManager.Callback<Any> {
    private fun deleteSelectedFromDatabase() {
        DatabaseManager.getDatabase(activity).messageDao().deleteByIds(ids)
    }

    private fun removeSelectedItems() {
        val idSet = ids.toSet()
        // removeAll can drop items at many positions, so a full notify is used instead of
        // per-index notices.
        activity.items.removeAll { it.localId.toInt() in idSet }
        activity.adapter.notifyDataSetChanged()
        // Multi-select is left only on success, so a failed delete keeps the selection.
        activity.exitMultiSelectMode()
    }

    override fun onSuccess(data: Any) {
        activity.safeDbExecute { deleteSelectedFromDatabase() }
        activity.runOnUiThread { removeSelectedItems() }
    }

    override fun onError(error: String) {
        activity.runOnUiThread {
            ToastUtils.showText(activity, "删除失败: $error")
        }
    }
}
