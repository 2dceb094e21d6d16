/*
 * Runs one permission request for an Activity, or opens the permission settings, as a Runnable
 * chosen by action.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.app.Activity;

public final class PermissionTask implements Runnable {
    public final int action;
    public final Activity activity;

    public PermissionTask(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 requests storage, 1 camera, 2 audio and 3 notification permission. Any other value,
        // such as 4, opens the permission settings instead of requesting anything.
        switch (this.action) {
            case 0:
                PermissionHelper.requestStoragePermission(this.activity);
                return;
            case 1:
                PermissionHelper.requestCameraPermission(this.activity);
                return;
            case 2:
                PermissionHelper.requestAudioPermission(this.activity);
                return;
            case 3:
                PermissionHelper.requestNotificationPermission(this.activity);
                return;
            default:
                PermissionHelper.openPermissionSettings(this.activity);
                return;
        }
    }
}
