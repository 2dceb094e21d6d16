package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener shared by dialogs of several activities. Each action stands for a dialog's
 * cancel/close lambda (admins, management, mass message, report, transfer owner): it closes the dialog.
 */
public final class GroupDialogClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public GroupDialogClickListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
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
                // Action 3 needs no handler and only closes the dialog. Values above 4 close the
                // transfer-owner confirmation.
                this.dialog.dismiss();
                return;
            case 4:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
