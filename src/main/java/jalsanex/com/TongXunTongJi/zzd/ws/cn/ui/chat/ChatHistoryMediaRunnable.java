/*
 * Bundles a ChatHistoryMediaActivity with a fixed action code as a Runnable, so one class can
 * stand in for three of that activity's static callbacks.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Runs one of three ChatHistoryMediaActivity handlers, chosen by action. Any value other than 0 or
 * 1 runs the background-load handler.
 */
public final class ChatHistoryMediaRunnable implements Runnable {
    /**
     * Set once in the constructor and final, so a task always runs the same handler however often
     * run is called.
     */
    public final int action;
    public final ChatHistoryMediaActivity activity;

    public ChatHistoryMediaRunnable(ChatHistoryMediaActivity chatHistoryMediaActivity, int action) {
        this.action = action;
        this.activity = chatHistoryMediaActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Each static helper gets the stored activity as its only input.
                ChatHistoryMediaActivity.deleteSelectedMessages$lambda$21$lambda$20$lambda$19(this.activity);
                return;
            case 1:
                ChatHistoryMediaActivity.showDeleteResult$lambda$23$lambda$22(this.activity);
                return;
            default:
                ChatHistoryMediaActivity.loadMediaInBackground$lambda$15$lambda$14(this.activity);
                return;
        }
    }
}
