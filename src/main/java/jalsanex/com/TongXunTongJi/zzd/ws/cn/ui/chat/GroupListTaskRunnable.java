/*
 * Carries an error message to GroupGroupingListActivity for a later run(). The stored kind chooses
 * between the create, delete and load error displays. The name string is passed through unchanged
 * to the chosen method.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

public final class GroupListTaskRunnable implements Runnable {
    public final int kind;
    public final GroupGroupingListActivity activity;
    public final String name;

    public GroupListTaskRunnable(GroupGroupingListActivity groupGroupingListActivity, String name, int kind) {
        this.kind = kind;
        this.activity = groupGroupingListActivity;
        this.name = name;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.showCreateError(this.name);
                return;
            case 1:
                this.activity.showDeleteError(this.name);
                return;
            // Kind 2 and any other unlisted value show the load error.
            default:
                this.activity.showLoadError(this.name);
                return;
        }
    }
}
