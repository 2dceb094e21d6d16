/*
 * Runs a stored Kotlin function. Mode 0 hands it to AnnouncementReadCallback.runOnReadCallback,
 * and any other mode invokes it directly on whatever thread runs this Runnable.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AnnouncementReadCallback.runOnReadCallback(function);
                break;
            default:
                function.invoke();
                break;
        }
    }

    public final int mode;
    public final Function0 function;

    public CallbackRunnable(Function0 function, int mode) {
        this.mode = mode;
        this.function = function;
    }
}
