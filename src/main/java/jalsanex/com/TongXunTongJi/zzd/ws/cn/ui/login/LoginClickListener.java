/*
 * Click listener that routes each login screen control, identified by the constructor's mode, to
 * its handler on the login activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

import android.view.View;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;

    public LoginClickListener(int mode, LoginActivity loginActivity) {
        this.mode = mode;
        this.activity = loginActivity;
    }


    public final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        // Modes 0 to 5 cover mode switch, get code, password visibility, login, forgot password
        // and the agreement row; any other value, such as 6 or -1, starts one-click login.
        switch (this.mode) {
            case 0:
                this.activity.onModeSwitchClicked();
                return;
            case 1:
                this.activity.onGetCodeClicked();
                return;
            case 2:
                this.activity.onPasswordToggleClicked();
                return;
            case 3:
                this.activity.handleLogin();
                return;
            case 4:
                this.activity.onForgotPasswordClicked();
                return;
            case 5:
                this.activity.onAgreementRowClicked();
                return;
            default:
                this.activity.handleOneClickLogin();
                return;
        }
    }
}
