/*
 * Hands a list of chat messages to ChatRoomActivity. Mode 0 appends pushed messages, and mode 1
 * appends older history through a new LoadOlderHistoryCallback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import java.util.ArrayList;

public final class ChatRoomHistoryRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                chatRoomActivity.appendPushedMessages(messages);
                break;
            default:
                new LoadOlderHistoryCallback(chatRoomActivity).appendOlderItems(messages);
                break;
        }
    }

    public final int mode;
    public final ChatRoomActivity chatRoomActivity;
    public final ArrayList messages;

    /**
     * Argument order alone picks the mode: activity first means older history, and the list first
     * means pushed messages.
     */
    public ChatRoomHistoryRunnable(ChatRoomActivity chatRoomActivity, ArrayList messages) {
        this.mode = 1;
        this.chatRoomActivity = chatRoomActivity;
        this.messages = messages;
    }

    public ChatRoomHistoryRunnable(ArrayList messages, ChatRoomActivity chatRoomActivity) {
        this.mode = 0;
        this.messages = messages;
        this.chatRoomActivity = chatRoomActivity;
    }
}
