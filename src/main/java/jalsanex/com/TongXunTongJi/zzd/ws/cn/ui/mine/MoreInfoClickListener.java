/*
 * Click listener for the more-info screen: kind 0 finishes the activity, 1 opens the sex dialog,
 * and any other value opens the signature dialog. Each branch acts on the captured
 * MoreInfoActivity.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class MoreInfoClickListener implements View.OnClickListener {
    public final int kind;
    public final MoreInfoActivity activity;

    public MoreInfoClickListener(MoreInfoActivity moreInfoActivity, int kind) {
        this.kind = kind;
        this.activity = moreInfoActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.showSexDialog();
                return;
            default:
                this.activity.showSignatureDialog();
                return;
        }
    }
}
