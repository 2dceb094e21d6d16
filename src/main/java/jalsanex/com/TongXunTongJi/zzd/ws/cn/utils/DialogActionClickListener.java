/*
 * Handles a dialog button click by dismissing the dialog first and then running a Kotlin callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.functions.Function0;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;
    public final Function0 callback;

    public DialogActionClickListener(Dialog dialog, Function0 function0, int action) {
        this.action = action;
        this.dialog = dialog;
        this.callback = function0;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Dismiss always comes before the callback, so the callback runs with the dialog already
        // closed. Actions 0 and 2 call the callback directly and need it non-null, or a
        // NullPointerException follows the dismiss. Action 1 and the default skip a null callback.
        switch (this.action) {
            case 0:
                this.dialog.dismiss();
                this.callback.invoke();
                return;
            case 1:
                this.dialog.dismiss();
                if (this.callback != null) this.callback.invoke();
                return;
            case 2:
                this.dialog.dismiss();
                this.callback.invoke();
                return;
            default:
                this.dialog.dismiss();
                if (this.callback != null) this.callback.invoke();
                return;
        }
    }
}
