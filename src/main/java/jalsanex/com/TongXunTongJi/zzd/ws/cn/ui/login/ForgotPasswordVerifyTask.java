package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

/**
 * Mode 0 treats the text as a verify result; any other value treats it as a resend result, so the
 * mode must match the request.
 */
public final class ForgotPasswordVerifyTask implements Runnable {
    public final int mode;

    public ForgotPasswordVerifyTask(ForgotPasswordVerifyActivity forgotPasswordVerifyActivity, String str, int i) {
        this.mode = i;
        this.activity = forgotPasswordVerifyActivity;
        this.text = str;
    }


    public final ForgotPasswordVerifyActivity activity;

    public final String text;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ForgotPasswordVerifyActivity$onCreate$3$1.onVerifyResult(this.activity, this.text);
                return;
            default:
                ForgotPasswordVerifyActivity$onCreate$4$1.onResendResult(this.activity, this.text);
                return;
        }
    }
}
