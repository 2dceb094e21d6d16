/*
 * Runnable that applies argument to MainActivity according to kind: 0 applies it as the unread
 * count, and any other kind applies it as the contacts count.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main;

public final class MainTaskRunnableA implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int argument;

    public MainTaskRunnableA(MainActivity activity, int argument, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity.applyUnreadCount(this.activity, this.argument);
                return;
            // Every kind other than 0, including negatives, lands here.
            default:
                MainActivity.applyContactsCount(this.activity, this.argument);
                return;
        }
    }
}
