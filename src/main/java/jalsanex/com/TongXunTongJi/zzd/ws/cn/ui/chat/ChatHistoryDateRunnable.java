/*
 * Wraps a static ChatHistoryDateActivity call as a Runnable, with the action code fixed at
 * construction choosing which call runs.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatHistoryDateRunnable implements Runnable {
    public final ChatHistoryDateActivity activity;
    public final int action;

    public ChatHistoryDateRunnable(ChatHistoryDateActivity chatHistoryDateActivity, int action) {
        this.action = action;
        this.activity = chatHistoryDateActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Action 0 applies the loaded dates; every other code, not only 1, finishes date loading.
        switch (this.action) {
            case 0:
                ChatHistoryDateActivity.applyLoadedDates(this.activity);
                break;
            default:
                ChatHistoryDateActivity.finishDateLoading(this.activity);
                break;
        }
    }
}
