/*
 * Forwards real-time pushes from MessageService to ChatRepository using the fragment's context;
 * session list updates are ignored.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.Message
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.repository.ChatRepository
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService

/**
 * Message listener for receiving real-time messages
 */
class ChatMessageListener(val fragment: ChatFragment) :
    MessageService.OnNewMessageListener {

    override fun onNewMessage(chatId: Int, senderId: String, pushMessages: List<Message>?) {
        val lastMessage = pushMessages?.lastOrNull()
        // With no pushed messages, the type defaults to 1 and the content falls back to the sender
        // id, so the repository is still notified.
        val msgType = lastMessage?.msgType ?: 1
        val content = lastMessage?.content ?: senderId
        // Delegate to ChatRepository for message handling
        fragment.context?.let { ctx ->
            ChatRepository.onNewMessage(ctx, chatId, content, msgType, 1)
        }
    }

    /**
     * Empty, so session updates have no effect here.
     */
    override fun onSessionsUpdated(sessions: List<ChatSession>) {
    }
}
