package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.app.Dialog;
import android.view.View;

/**
 * The add-image sheet serves both buttons. Mode 0 takes a photo, and any other value picks from
 * the album; both receive the dialog and the activity.
 */
public final class MassMessageDialogClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                massMessageActivity.onTakePhotoClick(dialog);
                break;
            default:
                massMessageActivity.onChooseAlbumClick(dialog);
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
