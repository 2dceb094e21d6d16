/*
 * Runnable that forwards an error message to RemoveGroupMemberActivity: action 0 reports a failure
 * to load members, and any other action a failure to remove them. The string is passed on
 * unchanged, and the task keeps no other state.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class RemoveGroupMemberTask implements Runnable {
    public final int action;
    public final RemoveGroupMemberActivity activity;
    public final String value;

    public RemoveGroupMemberTask(RemoveGroupMemberActivity removeGroupMemberActivity, String value, int action) {
        this.action = action;
        this.activity = removeGroupMemberActivity;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.onLoadMembersError(this.value);
                return;
            default:
                this.activity.onRemoveMembersError(this.value);
                return;
        }
    }
}
