package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Passes a string to one of six ChatDetailActivity handlers, chosen by action. Here the action
 * comes before the string in the constructor. Values above 4 run the top-setting handler.
 */
public final class ChatDetailTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;
    public final String value;

    public ChatDetailTask(ChatDetailActivity chatDetailActivity, int i, String str) {
        this.action = i;
        this.activity = chatDetailActivity;
        this.value = str;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ChatDetailActivity$clearChatHistory$1.invokeSuspend$lambda$2$lambda$1(this.activity, this.value);
                return;
            case 1:
                ChatDetailActivity$createGroupChat$1.invokeSuspend$lambda$9$lambda$8$lambda$7(this.activity, this.value);
                return;
            case 2:
                ChatDetailActivity$createGroupChat$2.invokeSuspend$lambda$36$lambda$35$lambda$34(this.activity, this.value);
                return;
            case 3:
                ChatDetailActivity$loadGroupChatData$1.invokeSuspend$lambda$3$lambda$2(this.activity, this.value);
                return;
            case 4:
                ChatDetailActivity$updateDisturbSetting$1.invokeSuspend$lambda$6$lambda$4(this.activity, this.value);
                return;
            default:
                ChatDetailActivity$updateTopSetting$1.invokeSuspend$lambda$5$lambda$3(this.activity, this.value);
                return;
        }
    }
}
