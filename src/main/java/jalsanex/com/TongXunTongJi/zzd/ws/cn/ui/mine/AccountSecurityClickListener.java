/*
 * Click listener shared by the rows of the account security screen, where kind picks the static
 * handler. 0 goes back, 1 opens change password and 2 opens change phone. 3 to 5 call the three
 * coming-soon handlers, and any other value opens account cancellation. Each handler receives the
 * activity and the clicked view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class AccountSecurityClickListener implements View.OnClickListener {
    public final int kind;
    public final AccountSecurityActivity activity;

    public AccountSecurityClickListener(AccountSecurityActivity accountSecurityActivity, int kind) {
        this.kind = kind;
        this.activity = accountSecurityActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AccountSecurityActivity.onBackClick(this.activity, view);
                return;
            case 1:
                AccountSecurityActivity.openChangePassword(this.activity, view);
                return;
            case 2:
                AccountSecurityActivity.openChangePhone(this.activity, view);
                return;
            case 3:
                AccountSecurityActivity.showComingSoonFirst(this.activity, view);
                return;
            case 4:
                AccountSecurityActivity.showComingSoonSecond(this.activity, view);
                return;
            case 5:
                AccountSecurityActivity.showComingSoonThird(this.activity, view);
                return;
            // Catch-all branch: kind 6 and above, and any negative kind, open account
            // cancellation. A new row therefore needs its own case placed before this default.
            default:
                AccountSecurityActivity.openAccountCancellation(this.activity, view);
                return;
        }
    }
}
