/*
 * Runnable that finishes logout on the settings screen by calling finishLogoutAndNavigate with the
 * dialog captured at construction. The 0 branch and the default branch make the same call, so kind
 * does not change the outcome.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import androidx.appcompat.app.AlertDialog;

public final class LogoutDialogTask implements Runnable {
    public final int kind;
    public final SettingsActivity activity;
    public final AlertDialog dialog;

    public LogoutDialogTask(SettingsActivity settingsActivity, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.finishLogoutAndNavigate(this.dialog);
                return;
            default:
                this.activity.finishLogoutAndNavigate(this.dialog);
                return;
        }
    }
}
