/*
 * Passes the index of a clicked dialog list item to a Kotlin callback.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

public final class ListItemClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Function1 callback;

    public ListItemClickListener(int action, Function1 function1) {
        this.action = action;
        this.callback = function1;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both branches invoke the callback with which, the position Android reports for the
        // clicked item, boxed to an Integer. A null callback throws NullPointerException.
        switch (this.action) {
            case 0:
                this.callback.invoke(which);
                return;
            default:
                this.callback.invoke(which);
                return;
        }
    }
}
