package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * Error callbacks carrying phone. kind 0 is for sending the SMS code, and any other value for
 * updating the number.
 */
public final class ChangePhoneTask implements Runnable {
    public final int kind;
    public final ChangePhoneActivity activity;
    public final String phone;

    public ChangePhoneTask(ChangePhoneActivity changePhoneActivity, String str, int i) {
        this.kind = i;
        this.activity = changePhoneActivity;
        this.phone = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChangePhoneActivity$sendSmsCode$1.runOnError(this.activity, this.phone);
                return;
            default:
                ChangePhoneActivity$updatePhone$1.runOnError(this.activity, this.phone);
                return;
        }
    }
}
