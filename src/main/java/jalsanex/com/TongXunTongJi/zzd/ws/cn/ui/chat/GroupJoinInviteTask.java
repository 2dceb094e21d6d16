/*
 * Reports a failure on the group invite screen, passing the group code. Branch 0 calls the join
 * error handler and any other value calls the info error handler.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupJoinInviteTask implements Runnable {
    public final int branch;
    public final GroupJoinInviteActivity activity;
    public final String groupCode;

    public GroupJoinInviteTask(GroupJoinInviteActivity activity, String groupCode, int branch) {
        this.branch = branch;
        this.activity = activity;
        this.groupCode = groupCode;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0:
                activity.onJoinError(groupCode);
                return;
            default:
                activity.onInfoError(groupCode);
                return;
        }
    }
}
