/*
 * Runnable that passes an error message to GroupAdminsActivity: action 0 is for adding admins, 1
 * for loading them, and 2 or any other value for removing one. The string is forwarded unchanged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupAdminsTask implements Runnable {
    public final int action;
    public final GroupAdminsActivity activity;
    public final String value;

    public GroupAdminsTask(GroupAdminsActivity groupAdminsActivity, String value, int action) {
        this.action = action;
        this.activity = groupAdminsActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.onAddAdminsError(this.value);
                return;
            case 1:
                this.activity.onLoadAdminsError(this.value);
                return;
            default:
                this.activity.onRemoveAdminError(this.value);
                return;
        }
    }
}
