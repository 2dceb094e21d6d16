/*
 * Click listener for the about screen, where kind selects the action: 0 closes the screen, 1 opens
 * the first agreement, and any other value opens the second. Each static handler receives the
 * activity and the clicked view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {
    public final int kind;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutActivity, int kind) {
        this.kind = kind;
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AboutActivity.closeScreen(this.activity, view);
                return;
            case 1:
                AboutActivity.openFirstAgreement(this.activity, view);
                return;
            default:
                AboutActivity.openSecondAgreement(this.activity, view);
                return;
        }
    }
}
