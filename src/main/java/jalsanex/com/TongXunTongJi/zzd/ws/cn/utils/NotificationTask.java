/*
 * Runs one static notification or dialog-queue job chosen by action, holding no other state.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

public final class NotificationTask implements Runnable {
    public final int action;

    public NotificationTask(int action) {
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 clears the DialogCoordinator queue, 1 creates notification channels and 2 cancels all
        // notifications. Any other value refreshes notification state.
        switch (this.action) {
            case 0:
                DialogCoordinator.clearQueue();
                return;
            case 1:
                NotificationHelper.createNotificationChannels();
                return;
            case 2:
                NotificationHelper.cancelAllNotifications();
                return;
            default:
                NotificationHelper.refreshNotificationState();
                return;
        }
    }
}
