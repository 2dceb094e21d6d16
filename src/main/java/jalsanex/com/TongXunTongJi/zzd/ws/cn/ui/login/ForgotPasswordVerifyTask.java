package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

/**
 * Mode 0 shows the text as a verify error; any other value shows it as a resend error.
 */
public final class ForgotPasswordVerifyTask implements Runnable {
    public final int mode;

    public ForgotPasswordVerifyTask(ForgotPasswordVerifyActivity forgotPasswordVerifyActivity, String text, int mode) {
        this.mode = mode;
        this.activity = forgotPasswordVerifyActivity;
        this.text = text;
    }


    public final ForgotPasswordVerifyActivity activity;

    public final String text;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.onVerifyError(this.text);
                return;
            default:
                this.activity.onResendError(this.text);
                return;
        }
    }
}
