/*
 * Runnable that reports an updated setting value to ChatDetailActivity: action 0 goes to the
 * disturb setting handler, and any other action to the top setting handler, each getting the
 * stored int unchanged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatDetailSettingTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;
    public final int value;

    public ChatDetailSettingTask(ChatDetailActivity chatDetailActivity, int value, int action) {
        this.action = action;
        this.activity = chatDetailActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.onDisturbSettingUpdated(this.value);
                return;
            default:
                this.activity.onTopSettingUpdated(this.value);
                return;
        }
    }
}
