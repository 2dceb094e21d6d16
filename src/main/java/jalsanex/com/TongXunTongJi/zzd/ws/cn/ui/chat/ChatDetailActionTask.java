package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Has no payload. Actions 0 to 2 run three clear-history handlers, and any other value runs the
 * handler for members added to the group.
 */
public final class ChatDetailActionTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;

    public ChatDetailActionTask(ChatDetailActivity chatDetailActivity, int action) {
        this.action = action;
        this.activity = chatDetailActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.clearLocalHistory();
                return;
            case 1:
                this.activity.onHistoryCleared();
                return;
            case 2:
                this.activity.onLocalClearFailed();
                return;
            default:
                this.activity.onMembersAdded();
                return;
        }
    }
}
