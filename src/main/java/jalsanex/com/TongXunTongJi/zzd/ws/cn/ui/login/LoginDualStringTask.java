/*
 * Runnable that carries two strings to one of two login error callbacks on the activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

public final class LoginDualStringTask implements Runnable {
    public final int mode;

    public LoginDualStringTask(LoginActivity loginActivity, String text, String extra, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
        this.text = text;
        this.extra = extra;
    }


    public final LoginActivity activity;

    public final String text;
    public final String extra;

    @Override
    public final void run() {
        // Mode 0 reports a code login error and any other mode a one-click login error; both
        // receive text and extra in that order.
        switch (this.mode) {
            case 0:
                this.activity.onCodeLoginError(this.text, this.extra);
                return;
            default:
                this.activity.onOneClickLoginError(this.text, this.extra);
                return;
        }
    }
}
