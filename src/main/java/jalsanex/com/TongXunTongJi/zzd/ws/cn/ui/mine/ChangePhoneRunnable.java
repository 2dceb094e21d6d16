package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * kind 0 handles SMS code success and 1 phone update success. Any other value runs the delayed
 * logout after the update.
 */
public final class ChangePhoneRunnable implements Runnable {
    public final int kind;
    public final ChangePhoneActivity activity;

    public ChangePhoneRunnable(ChangePhoneActivity changePhoneActivity, int i) {
        this.kind = i;
        this.activity = changePhoneActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChangePhoneActivity$sendSmsCode$1.runOnSuccess(this.activity);
                return;
            case 1:
                ChangePhoneActivity$updatePhone$1.runOnSuccess(this.activity);
                return;
            default:
                ChangePhoneActivity$updatePhone$1.runOnLogoutDelayed(this.activity);
                return;
        }
    }
}
