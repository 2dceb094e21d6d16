/*
 * Dismisses an AlertDialog used as an action sheet when a view is clicked.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ActionSheetClickListener implements View.OnClickListener {
    public final int action;
    public final AlertDialog sheet;

    public ActionSheetClickListener(AlertDialog dialog, int action) {
        this.action = action;
        this.sheet = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Actions 0, 1 and any other value all end in the same dismiss call, so the stored action
        // does not change what a click does.
        switch (this.action) {
            case 0:
                this.sheet.dismiss();
                return;
            case 1:
                this.sheet.dismiss();
                return;
            default:
                this.sheet.dismiss();
                return;
        }
    }
}
