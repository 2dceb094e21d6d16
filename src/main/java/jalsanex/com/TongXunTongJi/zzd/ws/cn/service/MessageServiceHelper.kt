/*
 * Keeps one process-wide binding to MessageService and forwards chat-state calls to it. Binding is
 * asynchronous, so an open-chat id or a refresh request made before the connection arrives is
 * stored and replayed in onServiceConnected. Other forwarding calls are dropped until the service
 * is connected.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

object MessageServiceHelper {

    private var messageService: MessageService? = null
    /**
     * This is set from bindService's return value before the connection arrives, so it can be true
     * while messageService is still null.
     */
    private var isBound = false
    private var pendingOpenChatId: Int? = null
    private var pendingRefresh = false

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // If the binder is not a LocalBinder, messageService stays null and the pending values
            // are kept.
            val binder = service as? MessageService.LocalBinder
            messageService = binder?.getService()
            isBound = true
            messageService?.let { s ->
                pendingOpenChatId?.let { s.setCurrentOpenChat(it) }
                if (pendingRefresh) s.refreshSessions()
                // Pending state is cleared only after it has been applied to a connected service.
                pendingOpenChatId = null
                pendingRefresh = false
            }

        }

        override fun onServiceDisconnected(name: ComponentName?) {
            messageService = null
            isBound = false
        }
    }

    fun bindService(context: Context) {
        if (isBound) return

        val intent = Intent(context, MessageService::class.java)
        // A false return leaves isBound false, so a later call can try to bind again.
        isBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }
    fun unbindService(context: Context) {
        if (!isBound) return
        context.unbindService(serviceConnection)
        isBound = false
        messageService = null
    }
    fun setCurrentOpenChat(context: Context, chatId: Int) {
        // Binding is asynchronous. messageService is only set in onServiceConnected, so until then
        // the chat id is kept and applied there.
        if (messageService == null) {
            pendingOpenChatId = chatId
            // The application context is used so the binding is not tied to the calling component.
            bindService(context.applicationContext)
        }
        // This is a no-op until the service connects; the stored id covers that case.
        messageService?.setCurrentOpenChat(chatId)
    }
    fun refreshSessionsFromService(context: Context) {
        // 绑定服务并刷新会话列表
        if (messageService == null) {
            pendingRefresh = true
            bindService(context.applicationContext)
        }
        messageService?.refreshSessions()
    }

    fun clearCurrentOpenChat(context: Context) {
        // Clearing the pending id keeps a later connection from reopening this chat.
        pendingOpenChatId = null
        messageService?.clearCurrentOpenChat()
    }

    fun clearNotificationState(context: Context, chatId: Int) {
        messageService?.clearNotificationState(chatId)
    }

    fun addMessageListener(listener: MessageService.OnNewMessageListener) {
        // A listener added before the connection is not queued, so it is silently lost.
        messageService?.addMessageListener(listener)
    }

    fun removeMessageListener(listener: MessageService.OnNewMessageListener) {
        messageService?.removeMessageListener(listener)
    }
}
