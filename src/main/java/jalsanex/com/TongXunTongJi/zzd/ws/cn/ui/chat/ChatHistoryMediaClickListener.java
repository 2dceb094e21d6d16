package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Routes a click to one of four ChatHistoryMediaActivity view handlers. Actions 0 to 2 pick a
 * handler, and any other value uses the last one.
 */
public final class ChatHistoryMediaClickListener implements View.OnClickListener {
    public final int action;
    public final ChatHistoryMediaActivity activity;

    public ChatHistoryMediaClickListener(ChatHistoryMediaActivity chatHistoryMediaActivity, int i) {
        this.action = i;
        this.activity = chatHistoryMediaActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ChatHistoryMediaActivity.initViews$lambda$1$lambda$0(this.activity, view);
                return;
            case 1:
                ChatHistoryMediaActivity.initViews$lambda$5$lambda$4(this.activity, view);
                return;
            case 2:
                ChatHistoryMediaActivity.initViews$lambda$9$lambda$8(this.activity, view);
                return;
            default:
                ChatHistoryMediaActivity.initViews$lambda$11$lambda$10(this.activity, view);
                return;
        }
    }
}
