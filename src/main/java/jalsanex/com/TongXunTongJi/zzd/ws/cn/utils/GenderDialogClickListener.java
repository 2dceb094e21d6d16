/*
 * Turns a click on one of two choices in a gender dialog into a string code passed to a Kotlin
 * callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function1;

public final class GenderDialogClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;
    public final Function1 callback;

    public GenderDialogClickListener(Dialog dialog, Function1 function1, int action) {
        this.action = action;
        this.dialog = dialog;
        this.callback = function1;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The dialog is dismissed before the callback runs. Action 0 passes "1" and any other
        // value passes "2"; a null callback throws after the dismiss.
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                this.callback.invoke("1");
                return;
            default:
                this.dialog.dismiss();
                this.callback.invoke("2");
                return;
        }
    }
}
