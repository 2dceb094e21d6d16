/*
 * Runnable that either sends the login activity on to the main screen or tells it that the default
 * data SIM changed.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

public final class LoginActivityTask implements Runnable {
    public final int mode;

    public LoginActivityTask(int mode, LoginActivity loginActivity) {
        this.mode = mode;
        this.activity = loginActivity;
    }


    public final LoginActivity activity;

    @Override
    public final void run() {
        // Mode 0 navigates; any other value signals a SIM change.
        switch (this.mode) {
            case 0:
                this.activity.navigateMain();
                return;
            default:
                this.activity.onDataSimChanged();
                return;
        }
    }
}
