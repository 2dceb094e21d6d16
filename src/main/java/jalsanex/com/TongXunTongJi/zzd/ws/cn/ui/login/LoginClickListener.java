package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

import android.view.View;

/**
 * One listener class serves the login page's buttons; modes 0 to 5 each map to a fixed handler.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final int mode;

    public LoginClickListener(int i, LoginActivity loginActivity) {
        this.mode = i;
        this.activity = loginActivity;
    }


    public final LoginActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LoginActivity.onModeSwitchClicked(this.activity, view);
                return;
            case 1:
                LoginActivity.onGetCodeClicked(this.activity, view);
                return;
            case 2:
                LoginActivity.onPasswordToggleClicked(this.activity, view);
                return;
            case 3:
                LoginActivity.onLoginClicked(this.activity, view);
                return;
            case 4:
                LoginActivity.onForgotPasswordClicked(this.activity, view);
                return;
            case 5:
                LoginActivity.onAgreementRowClicked(this.activity, view);
                return;
            // Mode 6 and any out-of-range value reach the one-click login handler.
            default:
                LoginActivity.onOneClickClicked(this.activity, view);
                return;
        }
    }
}
