/*
 * Deferred error report for SelectGroupGroupingActivity. The kind fixed at construction picks the
 * load error for 0 and the create error for any other value, passing the stored string through
 * unchanged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class SelectGroupTaskRunnable implements Runnable {
    public final int kind;
    public final SelectGroupGroupingActivity activity;
    public final String name;

    public SelectGroupTaskRunnable(SelectGroupGroupingActivity selectGroupGroupingActivity, String name, int kind) {
        this.kind = kind;
        this.activity = selectGroupGroupingActivity;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.showLoadError(this.name);
                return;
            default:
                this.activity.showCreateError(this.name);
                return;
        }
    }
}
