/*
 * Runnable that carries a login outcome string to the login activity and, for one-click failures,
 * decides in place how to react to each failure code.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils;

/**
 * Modes 0 to 2 forward the text to the password login, SMS code and one-click key error handlers;
 * any other mode treats the text as a one-click failure code.
 */
public final class LoginOutcomeTask implements Runnable {
    public final int mode;

    public LoginOutcomeTask(int mode, LoginActivity loginActivity, String text) {
        this.mode = mode;
        this.activity = loginActivity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.activity.onPasswordLoginError(this.text);
                return;
            case 1:
                this.activity.onSmsCodeError(this.text);
                return;
            case 2:
                this.activity.onOneClickKeyError(this.text);
                return;
            default: {
                final LoginActivity activity = this.activity;
                final String msg = this.text;
                // The one-click primary button state is refreshed before the code is examined, so
                // this happens for every code, the silent ones included.
                activity.updateOneClickPrimaryEnabledState();
                switch (msg) {
                    // User cancellation, an auth already in progress and a timeout all return
                    // without any toast or log.
                    case "USER_CANCELLED":
                        return;
                    case "AUTH_IN_PROGRESS":
                        return;
                    // The password mode is turned off before the mode UI is refreshed, so the
                    // refresh reflects the new mode.
                    case "SWITCH_TO_SMS":
                        activity.setPasswordMode(false);
                        activity.updateModeUI();
                        return;
                    // An already open auth page only gets a short retry toast and is not logged.
                    case "AUTH_PAGE_ALREADY_EXISTS":
                        ToastUtils.INSTANCE.showText(activity, "操作太快，请稍后重试");
                        return;
                    case "AUTH_TIMEOUT":
                        return;
                    // Any other code is logged under the LoginActivity tag and shown in a toast
                    // with the raw code appended; for example, code X produces a message ending in
                    // X.
                    default: {
                        AppLogger.INSTANCE.e("LoginActivity", "一键登录失败(inner): " + msg);
                        ToastUtils.INSTANCE.showText(activity, "一键登录失败: " + msg);
                        return;
                    }
                }
            }
        }
    }

    public final LoginActivity activity;
    public final String text;
}
