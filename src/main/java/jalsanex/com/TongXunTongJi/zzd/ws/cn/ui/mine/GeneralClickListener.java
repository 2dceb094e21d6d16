/*
 * Dispatches a click on a GeneralActivity view by the final kind field, either finishing the
 * activity or opening the blacklist screen.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class GeneralClickListener implements View.OnClickListener {
    public final int kind;
    public final GeneralActivity activity;

    public GeneralClickListener(GeneralActivity generalActivity, int kind) {
        this.kind = kind;
        this.activity = generalActivity;
    }

    @Override
    public final void onClick(View view) {
        // kind 0 goes back. Any other value is treated as an item click.
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return;
            // Every nonzero kind, negative values included, reaches this default and opens the
            // blacklist.
            default:
                this.activity.openBlacklist();
                return;
        }
    }
}
