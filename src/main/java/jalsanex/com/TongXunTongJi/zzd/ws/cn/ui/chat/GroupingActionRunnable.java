/*
 * Wraps a grouping list page call in a Runnable, with the page and the action code fixed at
 * construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

/**
 * Action 0 shows the create-success feedback, and any other code shows delete success.
 */
public final class GroupingActionRunnable implements Runnable {
    public final int action;
    public final GroupGroupingListActivity activity;

    public GroupingActionRunnable(GroupGroupingListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.showCreateSuccess();
                return;
            // Every code except 0, negative values included, shows delete success.
            default:
                activity.showDeleteSuccess();
                return;
        }
    }
}
