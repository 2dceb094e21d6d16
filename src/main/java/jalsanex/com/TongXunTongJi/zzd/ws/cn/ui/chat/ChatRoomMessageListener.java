/*
 * Listener on MessageService that reacts only to pushes for the chat ChatRoomActivity is showing.
 * Pushed messages with a body go to the activity for processing. A push without a body makes the
 * activity refresh on the UI thread. Session updates are only scanned so the current chat can be
 * logged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.CommonUtilsKt;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.service.MessageService;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;

import java.util.Iterator;
import java.util.List;

public final class ChatRoomMessageListener implements MessageService.OnNewMessageListener {
    public final ChatRoomActivity activity;

    public ChatRoomMessageListener(ChatRoomActivity chatRoomActivity) {
        this.activity = chatRoomActivity;
    }

    @Override
    public final void onNewMessage(int i, String noticeType, List messageBody) {
        // Compares the pushed chat id with getChatId() at call time, so pushes for other chats are
        // dropped without logging.
        if (i == this.activity.getChatId()) {
            AppLogger.INSTANCE.d("A1a1", "ChatRoomActivity: New message received for current chat");
            if (messageBody != null && !messageBody.isEmpty()) {
                CommonUtilsKt.logWithCount("ChatRoomActivity: Processing ", messageBody.size(), " pushed messages", AppLogger.INSTANCE, "A1a1");
                this.activity.processPushedMessages(messageBody);
                return;
            }
            AppLogger.INSTANCE.d("A1a1", "ChatRoomActivity: No message body, refreshing from network...");
            final ChatRoomActivity chatRoomActivity = this.activity;
            // runOnUiThread runs the action at once if already on the main thread and queues it
            // otherwise; ChatRoomAction with action 20 does the refresh named in the log above.
            chatRoomActivity.runOnUiThread(new ChatRoomAction(chatRoomActivity, 20));
        }
    }

    @Override
    public final void onSessionsUpdated(List sessions) {
        Object obj = null;
        // Linear search that stops at the first session whose chat id matches; a null result,
        // including for an empty list, just skips the log and triggers no refresh.
        Iterator iterator = sessions.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            Object element = iterator.next();
            ChatSession session = (ChatSession) element;
            if (session.getChatId() == this.activity.getChatId()) {
                obj = element;
                break;
            }
        }
        ChatSession currentSession = (ChatSession) obj;
        if (currentSession != null) {
            AppLogger.INSTANCE.d("A1a1", "ChatRoomActivity: Current chat session updated (skip refreshFromNetwork)");
        }
    }
}
