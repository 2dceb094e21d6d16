package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.app.Dialog;
import android.view.View;

/**
 * Shared by the close and cancel buttons of several dialog types. action selects the factory
 * handler, so the same number means a different button in another dialog.
 */
public final class SkyDialogClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public SkyDialogClickListener(Dialog dialog, int i) {
        this.action = i;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SkyDialogs$showAgreementConfirm$factory$1.onCloseClick(this.dialog, view);
                return;
            case 1:
                SkyDialogs$showEditGenderDialog$factory$1.onCancelClick(this.dialog, view);
                return;
            case 2:
                SkyDialogs$showEditGenderDialog$factory$1.onDismissAreaClick(this.dialog, view);
                return;
            case 3:
                SkyDialogs$showEditNameDialog$factory$1.onCancelClick(this.dialog, view);
                return;
            case 4:
                SkyDialogs$showEditNameDialog$factory$1.onCloseClick(this.dialog, view);
                return;
            case 5:
                SkyDialogs$showFullScreenDialog$factory$1.onCloseClick(this.dialog, view);
                return;
            case 6:
                SkyDialogs$showInput$factory$1.onCancelClick(this.dialog, view);
                return;
            case 7:
                SkyDialogs$showInput$factory$1.onCloseClick(this.dialog, view);
                return;
            // Any value outside 0 to 7 lands here and runs the confirm dialog's close handler.
            default:
                SkyDialogs$showIosConfirm$factory$1.onCloseClick(this.dialog, view);
                return;
        }
    }
}
