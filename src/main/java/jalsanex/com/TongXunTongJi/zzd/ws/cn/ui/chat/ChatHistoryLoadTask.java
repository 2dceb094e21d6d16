/*
 * Runnable that hands a chat history response to a new callback bound to ChatRoomActivity: action
 * 0 feeds it to the older-history loader, and any other action applies it as a network refresh.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatHistoryResponse;

public final class ChatHistoryLoadTask implements Runnable {
    public final int action;
    public final ChatHistoryResponse response;
    public final ChatRoomActivity activity;

    public ChatHistoryLoadTask(ChatHistoryResponse chatHistoryResponse, ChatRoomActivity chatRoomActivity, int action) {
        this.action = action;
        this.response = chatHistoryResponse;
        this.activity = chatRoomActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                new LoadOlderHistoryCallback(this.activity).handleHistoryResponse(this.response);
                return;
            default:
                // A fresh callback is built on each run, and the refresh callback always gets
                // false as its second argument.
                new RefreshFromNetworkCallback(this.activity, false).applyHistoryResponse(this.response);
                return;
        }
    }
}
