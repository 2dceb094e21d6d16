/*
 * Runnable that applies a chat-session list to ChatFragment in one of three ways picked by mode: 0
 * passes it to enrichSessionsAndPost, 1 clears isLoading and calls updateChatList, and any other
 * value (the two-argument constructor defaults to 2) replaces the adapter contents.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession

class ChatListRefreshTask(
    val fragment: ChatFragment,
    val chatList: List<ChatSession>,
    val mode: Int,
) : Runnable {
    constructor(
        fragment: ChatFragment,
        chatList: List<ChatSession>
    ) : this(fragment, chatList, 2)

    override fun run() {
        when (mode) {
            0 -> fragment.enrichSessionsAndPost(chatList)
            1 -> {
                fragment.isLoading = false
                fragment.updateChatList(chatList)
            }
            else -> {
                // Scroll back to the top only when a different chat has become the first one.
                val newTopId = chatList.firstOrNull()?.chatId ?: -1
                // An empty list gives -1, which never scrolls; for example, old top 5 and new top
                // 7 scrolls, but new top 5 does not.
                val shouldScroll = newTopId != -1 && newTopId != fragment.topChatId
                fragment.topChatId = newTopId
                fragment.adapter.hardUpdate(chatList)
                if (shouldScroll) {
                    fragment.recyclerView.scrollToPosition(0)
                }
            }
        }
    }
}
