/*
 * Runnable that posts a removal outcome to GroupGroupingDetailActivity. Kind 0 reports that a
 * batch removal finished, and any other kind reports that the whole group was removed.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupingRemoveTask implements Runnable {
    public final int kind;
    public final GroupGroupingDetailActivity activity;

    public GroupingRemoveTask(GroupGroupingDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 0) {
            this.activity.onGroupRemoved();
        } else {
            this.activity.onBatchRemoved();
        }
    }
}
