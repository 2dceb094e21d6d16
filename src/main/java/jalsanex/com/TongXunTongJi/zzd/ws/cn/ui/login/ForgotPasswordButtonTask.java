/*
 * Runnable that passes a button, the forgot password activity and a text to one of two static
 * callbacks on that activity, one for a sent code and one for a failed send.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

import android.widget.Button;

public final class ForgotPasswordButtonTask implements Runnable {
    public final int mode;

    /**
     * This argument order fixes mode 0, so run reports the code as sent.
     */
    public ForgotPasswordButtonTask(Button button, ForgotPasswordActivity forgotPasswordActivity, String text) {
        this.mode = 0;
        this.button = button;
        this.activity = forgotPasswordActivity;
        this.text = text;
    }


    /**
     * Putting the text before the activity selects mode 1, the send error path; the two
     * constructors differ only in parameter order, so swapping the arguments changes behaviour.
     */
    public ForgotPasswordButtonTask(Button button, String text, ForgotPasswordActivity forgotPasswordActivity) {
        this.mode = 1;
        this.button = button;
        this.text = text;
        this.activity = forgotPasswordActivity;
    }


    public final Button button;
    public final ForgotPasswordActivity activity;

    public final String text;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ForgotPasswordActivity.onCodeSent(this.button, this.activity, this.text);
                return;
            default:
                ForgotPasswordActivity.onCodeSendError(this.button, this.activity, this.text);
                return;
        }
    }
}
