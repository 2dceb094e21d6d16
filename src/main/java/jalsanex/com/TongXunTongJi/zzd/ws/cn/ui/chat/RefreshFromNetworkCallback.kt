/*
 * Handles a chat-history fetch. applyHistoryResponse stores the server messages locally, re-reads
 * the whole chat and posts it to the main thread through ChatRoomListTask. showMessages then
 * updates the activity's shared items list and adapter, appending only new rows when it can.
 * Errors reach the user only for fetches that are not polls.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.UserManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatHistoryResponse
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Message

/**
 * 从网络拉取聊天历史的回调
 */
class RefreshFromNetworkCallback(
    private val activity: ChatRoomActivity,
    private val isPolling: Boolean
) : NetworkManager.Callback<ChatHistoryResponse> {

    override fun onSuccess(data: ChatHistoryResponse) {
        Thread(ChatHistoryLoadTask(data, activity, 1)).start()
    }

    override fun onError(error: String) {
        if (!isPolling) activity.runOnUiThread(ChatRoomActionTask(activity, error, 7))
    }

    // 后台线程：写入本地库后重新读出并交给主线程展示
    fun applyHistoryResponse(data: ChatHistoryResponse) {
        val messages: List<Message> = data.data ?: emptyList()
        // rejected is true when any message sent by the current user has isDeletedByReceiver 1.
        // With null or empty data it is false, and the banner is still refreshed.
        val rejected = messages.any {
            it.sendId == UserManager.userId && it.isDeletedByReceiver == 1
        }
        activity.runOnUiThread { activity.updateFriendVerifyBanner(rejected) }

        val locals = ArrayList<LocalMessage>()
        for (message in messages) {
            val local = activity.toLocal(message, activity.chatId)
            if (local != null) {
                locals.add(local)
            }
        }
        val dao = DatabaseManager.getDatabase(activity).messageDao()
        // Temp rows are reconciled before anything is inserted, and the rows inserted are the list
        // returned by preserveMyLocalMedia, not locals itself.
        activity.reconcileTempMessagesWithServer(locals, dao)
        val toInsert = activity.preserveMyLocalMedia(locals, dao)
        if (toInsert.isNotEmpty()) {
            dao.insertAll(toInsert)
        }
        // The display list comes from the database for the whole chat, so it holds older stored
        // rows too, and is deduplicated before display.
        val uiMessages = activity.deduplicateUiMessages(
            dao.getMessagesByChatId(activity.chatId).map { activity.toUi(it) }
        )
        activity.runOnUiThread(ChatRoomListTask(activity, uiMessages, 2))
    }

    fun showMessages(uiMessages: List<UiChatMessage>) {
        // An empty result leaves the current list untouched.
        if (uiMessages.isEmpty()) return
        val items = activity.items
        // 新列表只是在当前列表末尾追加时，只插入新增部分
        if (items.isNotEmpty() && uiMessages.size >= items.size) {
            val lastId = items.last().id
            val lastIndex = uiMessages.indexOfLast { it.id == lastId }
            // Example: items has ids [5,6,7] and uiMessages has [5,6,7,8,9]. Id 7 is last at index
            // 2, which equals items.size-1, and 2 < 4, so 8 and 9 pass through
            // mapMessagesBeforeAppend and are inserted from position 3. Any other shape falls
            // through to a full replace.
            if (lastIndex == items.size - 1 && lastIndex >= 0 && lastIndex < uiMessages.size - 1) {
                val start = items.size
                val appended = activity.mapMessagesBeforeAppend(uiMessages.subList(lastIndex + 1, uiMessages.size))
                items.addAll(appended)
                activity.adapter.notifyItemRangeInserted(start, appended.size)
                activity.recomputeLatestRejectHint(true)
                activity.scrollToBottom()
                appended.filter { it.type == 8 && !it.isMine }
                    .forEach { activity.cacheVoiceInBackground(it) }
                return
            }
        }
        items.clear()
        items.addAll(uiMessages)
        activity.recomputeLatestRejectHint(false)
        activity.onNetworkMessagesLoadedAndDisplayed()
        activity.adapter.notifyDataSetChanged()
        activity.scrollToBottom()
        items.filter { it.type == 8 && !it.isMine }
            .forEach { activity.cacheVoiceInBackground(it) }
    }
}
