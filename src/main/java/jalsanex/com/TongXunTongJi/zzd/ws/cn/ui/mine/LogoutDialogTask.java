package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * Posts the logout outcome. kind 0 reports success and any other value failure, and both handlers
 * receive the dialog.
 */
public final class LogoutDialogTask implements Runnable {
    public final int kind;
    public final SettingsActivity activity;
    public final g.i_2 dialog;

    public LogoutDialogTask(SettingsActivity settingsActivity, g.i_2 dialog, int i) {
        this.kind = i;
        this.activity = settingsActivity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SettingsActivity$showLogoutDialog$1$1.onLogoutSucceeded(this.activity, this.dialog);
                return;
            default:
                SettingsActivity$showLogoutDialog$1$1.onLogoutFailed(this.activity, this.dialog);
                return;
        }
    }
}
