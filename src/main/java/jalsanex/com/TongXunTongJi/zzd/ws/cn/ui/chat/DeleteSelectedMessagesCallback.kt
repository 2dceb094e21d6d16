/*
 * Multi-message delete. On success it runs ChatRoomListTask mode 3 through safeDbExecute and mode
 * 4 on the UI thread, and errors go to ChatRoomActionTask mode 2. The helpers delete every id from
 * the database, drop the matching items and leave multi-select mode.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager

class DeleteSelectedMessagesCallback(private val activity: ChatRoomActivity, private val ids: List<Int>) : NetworkManager.Callback<Any> {
    fun deleteSelectedFromDatabase() {
        DatabaseManager.getDatabase(activity).messageDao().deleteByIds(ids)
    }

    fun removeSelectedItems() {
        val idSet = ids.toSet()
        activity.items.removeAll { it.localId.toInt() in idSet }
        // The removed items need not sit next to each other, so the whole list is redrawn instead
        // of each position.
        activity.adapter.notifyDataSetChanged()
        activity.exitMultiSelectMode()
    }

    override fun onSuccess(data: Any) {
        activity.safeDbExecute(ChatRoomListTask(activity, ids, 3)::run)
        activity.runOnUiThread(ChatRoomListTask(activity, ids, 4))
    }

    override fun onError(error: String) {
        activity.runOnUiThread(ChatRoomActionTask(activity, error, 2))
    }
}
