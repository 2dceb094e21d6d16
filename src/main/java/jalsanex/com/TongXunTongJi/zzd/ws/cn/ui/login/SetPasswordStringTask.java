/*
 * Runnable that shows an error string on the set password activity, either for setting the
 * password or for automatic login.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

public final class SetPasswordStringTask implements Runnable {
    public final int mode;

    public SetPasswordStringTask(SetPasswordActivity setPasswordActivity, String text, int mode) {
        this.mode = mode;
        this.activity = setPasswordActivity;
        this.text = text;
    }


    public final SetPasswordActivity activity;

    public final String text;

    @Override
    public final void run() {
        // Mode 0 is the set password error; any other mode is the auto login error.
        switch (this.mode) {
            case 0:
                this.activity.showSetPasswordError(this.text);
                return;
            default:
                this.activity.showAutoLoginError(this.text);
                return;
        }
    }
}
