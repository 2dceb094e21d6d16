package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.app.Dialog;
import android.view.View;

/**
 * The same dialog serves both buttons. Mode 0 confirms, and any other value cancels; both receive
 * the dialog and the activity.
 */
public final class MassMessageDialogClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                MassMessageActivity.dialogConfirmOnClick(dialog, massMessageActivity, view);
                break;
            default:
                MassMessageActivity.dialogCancelOnClick(dialog, massMessageActivity, view);
                break;
        }
    }

    public final int mode;
    public final Dialog dialog;
    public final MassMessageActivity massMessageActivity;

    public MassMessageDialogClickListener(Dialog dialog, MassMessageActivity massMessageActivity, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.massMessageActivity = massMessageActivity;
    }
}
