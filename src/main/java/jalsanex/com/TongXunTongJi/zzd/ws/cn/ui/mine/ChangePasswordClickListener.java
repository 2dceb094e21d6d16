/*
 * Routes a click to one of two ChangePasswordActivity actions, chosen by the kind fixed at
 * construction: submitting the form or closing the screen with finish.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

/**
 * kind 0 completes the password change. Any other value cancels, so only 0 submits.
 */
public final class ChangePasswordClickListener implements View.OnClickListener {
    public final int kind;
    public final ChangePasswordActivity activity;

    public ChangePasswordClickListener(ChangePasswordActivity changePasswordActivity, int kind) {
        this.kind = kind;
        this.activity = changePasswordActivity;
    }

    @Override
    public final void onClick(View view) {
        // The switch runs on each click, but kind is final, so a given instance always takes the
        // same branch.
        switch (this.kind) {
            case 0:
                this.activity.onCompleteClicked();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
