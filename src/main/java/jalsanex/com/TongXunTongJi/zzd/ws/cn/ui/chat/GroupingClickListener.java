/*
 * Routes clicks on the grouping detail screen's header controls to the activity by the kind set at
 * construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class GroupingClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupGroupingDetailActivity activity;

    public GroupingClickListener(GroupGroupingDetailActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            this.activity.onBackClick();
        } else if (i != 1) {
            this.activity.handleBatchDelete();
        } else {
            this.activity.handleEditButtonClick();
        }
    }
}
