package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

/**
 * Error callbacks; phone holds the error message. kind 0 is for sending the SMS code, and any
 * other value for updating the number.
 */
public final class ChangePhoneTask implements Runnable {
    public final int kind;
    public final ChangePhoneActivity activity;
    public final String phone;

    public ChangePhoneTask(ChangePhoneActivity changePhoneActivity, String phone, int kind) {
        this.kind = kind;
        this.activity = changePhoneActivity;
        this.phone = phone;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.onRequestError(this.phone);
                return;
            default:
                this.activity.onRequestError(this.phone);
                return;
        }
    }
}
