/*
 * Routes clicks from several chat-detail controls to one activity, choosing the action by an int
 * fixed when the listener is built. onClick ignores the clicked view and reads only that stored
 * mode.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Mode 0 goes back, 1 searches and 2 clears history. Every other value opens the complaint screen,
 * including out-of-range ones.
 */
public final class ChatDetailClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // The view argument plays no part, so each control needs its own instance for its clicks
        // to be told apart.
        switch (this.mode) {
            case 0:
                chatDetailActivity.finish();
                break;
            case 1:
                chatDetailActivity.openSearchHistory();
                break;
            case 2:
                chatDetailActivity.showClearHistoryConfirmDialog();
                break;
            default:
                chatDetailActivity.openComplaint();
                break;
        }
    }

    public final int mode;
    public final ChatDetailActivity chatDetailActivity;

    public ChatDetailClickListener(ChatDetailActivity chatDetailActivity, int mode) {
        this.mode = mode;
        this.chatDetailActivity = chatDetailActivity;
    }
}
