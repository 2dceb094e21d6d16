/*
 * Dismisses a Dialog on click; the action code is stored and switched on, but each value leads to
 * the same result.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.app.Dialog;
import android.view.View;

public final class SkyDialogClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public SkyDialogClickListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // All nine branches, actions 0 through 7 and the default, call dismiss and nothing else. A
        // listener built with any action, for example 5 or -1, therefore behaves the same.
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            case 5:
                this.dialog.dismiss();
                return;
            case 6:
                this.dialog.dismiss();
                return;
            case 7:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
