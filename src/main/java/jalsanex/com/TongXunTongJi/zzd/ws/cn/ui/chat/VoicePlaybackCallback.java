/*
 * Receives playback events for one voice message in ChatRoomActivity and keeps its row in step.
 * Start resets progress to 0:00, marks the message read locally and, for incoming messages,
 * reports the read to the server. Stop hands the progress reset to a runnable on the UI thread.
 * Error shows a toast, resets the progress UI and refreshes the message's row. When the message is
 * null, only the progress calls run.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

import java.util.Iterator;

public final class VoicePlaybackCallback {
    public final Long messageId;
    public final ChatRoomActivity activity;
    public final String path;
    public final UiChatMessage message;
    public final String durationText;

    public VoicePlaybackCallback(ChatRoomActivity chatRoomActivity, UiChatMessage uiChatMessage, Long messageId, String path, String durationText) {
        this.messageId = messageId;
        this.activity = chatRoomActivity;
        this.path = path;
        this.message = uiChatMessage;
        this.durationText = durationText;
    }

    public final void onError(Exception exc) {
        AppLogger.INSTANCE.e("A1a1", "voicePlayer error path=" + this.path, exc);
        ToastUtils.INSTANCE.showText(this.activity, "播放失败");
        // The final false is passed to the reset, which takes it alongside the id, path and
        // duration text.
        this.activity.resetVoiceProgressUI(this.messageId, this.path, this.durationText, false);
        // A linear scan finds the row whose localId matches, leaving i at that index or at -1 if
        // none matches. For example, a match at the third item gives 2.
        int i = 0;
        if (this.message != null) {
            Iterator<UiChatMessage> it = this.activity.getItems().iterator();
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                } else if (it.next().localId == this.message.localId) {
                    break;
                } else {
                    i++;
                }
            }
            // If the message is no longer in the list, no row is refreshed.
            if (i >= 0) {
                this.activity.getAdapter().notifyItemChanged(i);
            }
        }
    }

    public final void onStart() {
        AppLogger appLogger = AppLogger.INSTANCE;
        appLogger.d("A1a1", "playVoice onStart: message_id=" + this.messageId);
        ChatRoomActivity chatRoomActivity = this.activity;
        // Progress starts at 0.0 with the text 0:00, whatever the message's duration.
        chatRoomActivity.updateVoiceProgressUI(this.messageId, this.path, 0.0f, "0:00");
        UiChatMessage uiChatMessage = this.message;
        if (uiChatMessage != null) {
            chatRoomActivity.markVoiceReadAndRefresh(uiChatMessage);
            boolean isMine = uiChatMessage.isMine;
            long localId = uiChatMessage.localId;
            // Only messages from others with a positive chat id and a positive local id are
            // reported. Own messages, and ids of 0 or below, are only logged.
            if (!isMine && chatRoomActivity.getChatId() > 0 && localId > 0) {
                appLogger.d("A1a1", "playVoice 上报已读: chat_id=" + chatRoomActivity.getChatId() + ", message_id=" + localId);
                // No callback is passed, so the outcome of the read report is not observed here.
                NetworkManager.INSTANCE.voiceMessageRead(chatRoomActivity.getChatId(), (int) localId, null);
                return;
            }
            appLogger.d("A1a1", "playVoice 跳过上报: isMine=" + isMine + ", chatId=" + chatRoomActivity.getChatId() + ", localId=" + localId);
        }
    }

    public final void onStop() {
        AppLogger.INSTANCE.d("A1a1", "playVoice onStop: message_id=" + this.messageId + ", path=" + this.path);
        // The reset is posted with runOnUiThread so the view updates run on the main thread,
        // whichever thread calls onStop.
        this.activity.runOnUiThread(new ChatTaskRunnable(this.activity, this.message, this.messageId, this.path, this.durationText));
    }
}
