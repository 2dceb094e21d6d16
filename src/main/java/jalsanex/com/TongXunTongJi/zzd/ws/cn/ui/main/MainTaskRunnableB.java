/*
 * Runnable that dispatches by kind to a static MainActivity action: 0 runs runUiUpdate, 1 runs
 * runDeferredUpdate, and any other value clears the contacts count.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main;

public final class MainTaskRunnableB implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainTaskRunnableB(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.runUiUpdate(this.activity);
                return;
            case 1:
                MainActivity.runDeferredUpdate(this.activity);
                return;
            // Kinds 2 and above, and negative kinds, all clear the contacts count.
            default:
                MainActivity.clearContactsCount(this.activity);
                return;
        }
    }
}
