/*
 * Click listener for ChatHistoryMediaActivity that ignores the clicked view and routes by action:
 * 0 goes back, 1 selects, 2 deletes, and 3 or any other value saves. An out-of-range action
 * therefore saves rather than doing nothing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class ChatHistoryMediaClickListener implements View.OnClickListener {
    public final int action;
    public final ChatHistoryMediaActivity activity;

    public ChatHistoryMediaClickListener(ChatHistoryMediaActivity chatHistoryMediaActivity, int action) {
        this.action = action;
        this.activity = chatHistoryMediaActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.onBackClick();
                return;
            case 1:
                this.activity.onSelectClick();
                return;
            case 2:
                this.activity.doDelete();
                return;
            default:
                this.activity.doSave();
                return;
        }
    }
}
