package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Posts the outcome of dismissing a group. Mode 0 shows success and schedules finish, and any
 * other mode shows failure.
 */
public final class DismissGroupRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                GroupManagementActivity$dismissGroup$1.showSuccessAndScheduleFinish(groupManagementActivity);
                break;
            default:
                GroupManagementActivity$dismissGroup$1.showDismissFailure(groupManagementActivity);
                break;
        }
    }

    public final int mode;
    public final GroupManagementActivity groupManagementActivity;

    public DismissGroupRunnable(GroupManagementActivity groupManagementActivity, int mode) {
        this.mode = mode;
        this.groupManagementActivity = groupManagementActivity;
    }
}
