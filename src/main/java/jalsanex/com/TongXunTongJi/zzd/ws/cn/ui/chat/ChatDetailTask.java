/*
 * Runnable that delivers an error message string to one of six ChatDetailActivity error handlers
 * chosen by action. They cover clearing history, creating a group, adding members, loading group
 * members, and the disturb and top settings.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class ChatDetailTask implements Runnable {
    public final int action;
    public final ChatDetailActivity activity;
    public final String value;

    public ChatDetailTask(ChatDetailActivity chatDetailActivity, int action, String value) {
        this.action = action;
        this.activity = chatDetailActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        // Values 0 to 4 map one to one; 5 and any other value, negatives included, fall to the top
        // setting error handler.
        switch (this.action) {
            case 0:
                this.activity.onClearHistoryError(this.value);
                return;
            case 1:
                this.activity.onCreateGroupError(this.value);
                return;
            case 2:
                this.activity.onAddMembersError(this.value);
                return;
            case 3:
                this.activity.onGroupMembersError(this.value);
                return;
            case 4:
                this.activity.onDisturbSettingError(this.value);
                return;
            default:
                this.activity.onTopSettingError(this.value);
                return;
        }
    }
}
