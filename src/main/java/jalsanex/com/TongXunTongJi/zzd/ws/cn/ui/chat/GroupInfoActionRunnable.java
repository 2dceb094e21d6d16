/*
 * Wraps one of seven static GroupInfoActivity callbacks as a Runnable, selected by the action
 * code. This covers member addition, history clearing and its completion steps, exiting, and
 * moving the group.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupInfoActionRunnable implements Runnable {
    public final GroupInfoActivity activity;
    public final int action;

    public GroupInfoActionRunnable(GroupInfoActivity groupInfoActivity, int action) {
        this.action = action;
        this.activity = groupInfoActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Codes 0 to 5 each map to their own callback. Code 6, and any value above 5 or below 0,
        // runs onGroupMoved.
        switch (this.action) {
            case 0:
                GroupInfoActivity.onMembersAdded(this.activity);
                break;
            case 1:
                GroupInfoActivity.onHistoryCleared(this.activity);
                break;
            case 2:
                GroupInfoActivity.refreshAfterClear(this.activity);
                break;
            case 3:
                GroupInfoActivity.finishClear(this.activity);
                break;
            case 4:
                GroupInfoActivity.onGroupExited(this.activity);
                break;
            case 5:
                GroupInfoActivity.finishExit(this.activity);
                break;
            default:
                GroupInfoActivity.onGroupMoved(this.activity);
                break;
        }
    }
}
