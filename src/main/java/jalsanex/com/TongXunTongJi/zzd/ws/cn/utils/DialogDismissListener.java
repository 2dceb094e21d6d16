/*
 * Forwards every dialog dismissal to DialogCoordinator together with the dismissed dialog
 * interface.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        DialogCoordinator.onDialogDismissed(dialogInterface);
    }
}
