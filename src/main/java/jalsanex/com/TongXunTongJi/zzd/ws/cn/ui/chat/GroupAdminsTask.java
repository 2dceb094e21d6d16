package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Passes a string to the add-admin handler for action 0, the load-admins handler for 1, or the
 * remove-admin handler for any other value.
 */
public final class GroupAdminsTask implements Runnable {
    public final int action;
    public final GroupAdminsActivity activity;
    public final String value;

    public GroupAdminsTask(GroupAdminsActivity groupAdminsActivity, String str, int i) {
        this.action = i;
        this.activity = groupAdminsActivity;
        this.value = str;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                GroupAdminsActivity$addAdmins$1.invokeSuspend$lambda$8$lambda$7(this.activity, this.value);
                return;
            case 1:
                GroupAdminsActivity$loadAdmins$1.invokeSuspend$lambda$3$lambda$2(this.activity, this.value);
                return;
            default:
                GroupAdminsActivity$removeAdmin$1.invokeSuspend$lambda$6$lambda$5(this.activity, this.value);
                return;
        }
    }
}
