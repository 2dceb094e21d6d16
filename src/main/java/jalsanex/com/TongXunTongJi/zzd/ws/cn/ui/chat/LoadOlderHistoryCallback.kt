/*
 * Loads an older page of chat history. The response is handed to ChatHistoryLoadTask on a new
 * thread. handleHistoryResponse does database work and posts its results with runOnUiThread, so it
 * belongs on a worker thread. appendOlderItems then prepends the items on the UI thread and clears
 * isLoadingOlder. onLoadOlderError also clears that flag when the load fails.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatHistoryResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class LoadOlderHistoryCallback(private val activity: ChatRoomActivity) : NetworkManager.Callback<ChatHistoryResponse> {
    override fun onSuccess(data: ChatHistoryResponse) {
        Thread(ChatHistoryLoadTask(data, activity, 0)).start()
    }

    override fun onError(error: String) {
        activity.runOnUiThread(ChatRoomActionTask(activity, error, 4))
    }

    fun onLoadOlderError(error: String) {
        activity.isLoadingOlder = false
        showLoadHistoryError(error)
    }

    private fun showLoadHistoryError(error: String) {
        ToastUtils.showText(activity, "加载历史失败: $error")
    }

    fun handleHistoryResponse(data: ChatHistoryResponse) {
        // A null data list is treated as empty. An empty page posts ChatRoomAction 19 and writes
        // nothing to the database.
        val list = data.data ?: emptyList()
        if (list.isEmpty()) {
            activity.runOnUiThread(ChatRoomAction(activity, 19))
            return
        }
        val dao = DatabaseManager.getDatabase(activity).messageDao()
        // An entry for which toLocal returns null is dropped.
        val local = list.mapNotNull { activity.toLocal(it, activity.chatId) }
        val preserved = activity.preserveMyLocalMedia(local, dao)
        if (preserved.isNotEmpty()) dao.insertAll(preserved)
        val ui = preserved.map { activity.toUi(it) }
        // The items are copied into a new ArrayList before being handed to the UI thread.
        activity.runOnUiThread(ChatRoomHistoryRunnable(activity, ArrayList(ui)))
    }

    fun appendOlderItems(ui: List<UiChatMessage>) {
        val existingIds = activity.items.map { it.localId }.toHashSet()
        // Drops ids already on screen, then sorts by sortTime and then localId. For example,
        // existing [5,6] with incoming [4,5], where 4 is older, gives [4,5,6] with one row
        // inserted at index 0.
        val filtered = ui.filter { it.localId !in existingIds }
            .sortedWith(compareBy<UiChatMessage> { it.sortTime }.thenBy { it.localId })
        if (filtered.isNotEmpty()) {
            activity.items.addAll(0, filtered)
            activity.adapter.notifyItemRangeInserted(0, filtered.size)
        }
        // Cleared even when nothing new was added.
        activity.isLoadingOlder = false
    }
}
