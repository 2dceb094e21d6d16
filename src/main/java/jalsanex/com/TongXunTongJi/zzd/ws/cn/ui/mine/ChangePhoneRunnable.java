/*
 * Runnable for change-phone outcomes: kind 0 reports the SMS code as sent and 1 reports the number
 * as updated. Any other value runs LogoutHandler.performLogout with the activity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.LogoutHandler;

public final class ChangePhoneRunnable implements Runnable {
    public final int kind;
    public final ChangePhoneActivity activity;

    public ChangePhoneRunnable(ChangePhoneActivity changePhoneActivity, int kind) {
        this.kind = kind;
        this.activity = changePhoneActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.onSmsCodeSent();
                return;
            case 1:
                this.activity.onPhoneUpdated();
                return;
            // Kinds 2 and above, and negatives, log the user out.
            default:
                LogoutHandler.INSTANCE.performLogout(this.activity);
                return;
        }
    }
}
