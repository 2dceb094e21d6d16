package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatDetailSettingTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;
    public final int value;

    /**
     * Parameter order is value, then action. The second int picks disturb (0) or top (any other),
     * and the first is passed on.
     */
    public ChatDetailSettingTask(ChatDetailActivity chatDetailActivity, int i, int i2) {
        this.action = i2;
        this.activity = chatDetailActivity;
        this.value = i;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ChatDetailActivity$updateDisturbSetting$1.invokeSuspend$lambda$8$lambda$7(this.activity, this.value);
                return;
            default:
                ChatDetailActivity$updateTopSetting$1.invokeSuspend$lambda$7$lambda$6(this.activity, this.value);
                return;
        }
    }
}
