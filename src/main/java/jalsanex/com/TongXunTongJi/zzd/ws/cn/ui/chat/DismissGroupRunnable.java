package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Posts the outcome of dismissing a group. Mode 0 shows success and schedules finish, and any
 * other mode is that delayed step: it sets the result and finishes.
 */
public final class DismissGroupRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                groupManagementActivity.onDismissSuccess();
                break;
            default:
                groupManagementActivity.finishDismissed();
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
