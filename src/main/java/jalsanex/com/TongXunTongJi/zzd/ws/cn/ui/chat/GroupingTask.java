/*
 * Runnable that shows an error message on GroupGroupingDetailActivity, with the method chosen by
 * kind.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupingTask implements Runnable {
    public final int kind;
    public final GroupGroupingDetailActivity activity;
    public final String message;

    public GroupingTask(GroupGroupingDetailActivity activity, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        // Only kind 1 shows the load error. Kind 0 and every value other than 1 show the remove
        // error.
        if (i == 0) {
            this.activity.showRemoveError(this.message);
        } else if (i != 1) {
            this.activity.showRemoveError(this.message);
        } else {
            this.activity.showLoadError(this.message);
        }
    }
}
