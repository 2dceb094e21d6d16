/*
 * Click listener for the change-phone screen. Kind 0 finishes the activity, 1 dismisses the
 * banner, 2 requests a verification code, and any other value submits. Each branch calls a method
 * on the captured ChangePhoneActivity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class ChangePhoneClickListener implements View.OnClickListener {
    public final int kind;
    public final ChangePhoneActivity activity;

    public ChangePhoneClickListener(ChangePhoneActivity changePhoneActivity, int kind) {
        this.kind = kind;
        this.activity = changePhoneActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.onDismissBannerClicked();
                return;
            case 2:
                this.activity.onGetCodeClicked();
                return;
            // Kind 3 and every other unmatched value submit the form.
            default:
                this.activity.onSubmitClicked();
                return;
        }
    }
}
