/*
 * Click listener for the account cancellation screen: kind 0 routes the click to onBackClick and
 * any other kind to onConfirmClick. Both are static methods that receive the activity and the
 * clicked view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class AccountCancellationClickListener implements View.OnClickListener {
    public final int kind;
    public final AccountCancellationActivity activity;

    public AccountCancellationClickListener(AccountCancellationActivity accountCancellationActivity, int kind) {
        this.kind = kind;
        this.activity = accountCancellationActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AccountCancellationActivity.onBackClick(this.activity, view);
                return;
            // Any kind other than 0, including negatives, is treated as confirm.
            default:
                AccountCancellationActivity.onConfirmClick(this.activity, view);
                return;
        }
    }
}
