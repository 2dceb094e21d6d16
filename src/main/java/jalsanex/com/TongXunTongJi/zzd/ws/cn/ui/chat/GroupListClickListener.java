/*
 * Click listener for GroupGroupingListActivity that handles back, create, clear-search, edit and
 * delete buttons through a single class. The kind passed at construction selects which activity
 * method receives the clicked view, so each button needs its own instance built with the matching
 * kind.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class GroupListClickListener implements View.OnClickListener {
    public final int kind;
    public final GroupGroupingListActivity activity;

    public GroupListClickListener(GroupGroupingListActivity groupGroupingListActivity, int kind) {
        this.kind = kind;
        this.activity = groupGroupingListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.onBackClick(view);
                return;
            case 1:
                this.activity.onCreateClick(view);
                return;
            case 2:
                this.activity.onClearSearchClick(view);
                return;
            case 3:
                this.activity.onEditClick(view);
                return;
            // Kind 4 and every value outside 0 to 3 route to delete, so a mistyped kind triggers
            // deletion.
            default:
                this.activity.onDeleteClick(view);
                return;
        }
    }
}
