package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Has no payload. Actions 0 to 2 run three clear-history handlers, and any other value runs the
 * group-creation handler.
 */
public final class ChatDetailActionTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;

    public ChatDetailActionTask(ChatDetailActivity chatDetailActivity, int i) {
        this.action = i;
        this.activity = chatDetailActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ChatDetailActivity$clearChatHistory$1.invokeSuspend$lambda$2(this.activity);
                return;
            case 1:
                ChatDetailActivity$clearChatHistory$1.invokeSuspend$lambda$5$lambda$4(this.activity);
                return;
            case 2:
                ChatDetailActivity$clearChatHistory$1.invokeSuspend$lambda$12$lambda$11(this.activity);
                return;
            default:
                ChatDetailActivity$createGroupChat$2.invokeSuspend$lambda$42$lambda$41(this.activity);
                return;
        }
    }
}
