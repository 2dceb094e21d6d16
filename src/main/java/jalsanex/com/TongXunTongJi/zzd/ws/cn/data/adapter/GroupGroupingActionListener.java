/*
 * Forwards a click to one of two static GroupGroupingAdapter handlers, passing the adapter, the
 * grouping captured at construction and the clicked view; mode 0 picks onGroupingActionClick and
 * every other mode picks onGroupingActionAltClick.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter;

import android.view.View;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping;

public final class GroupGroupingActionListener implements View.OnClickListener {
    // Selects which handler onClick forwards to
    public final int mode;
    public final GroupGroupingAdapter adapter;
    public final GroupGrouping grouping;

    public GroupGroupingActionListener(GroupGroupingAdapter adapter, GroupGrouping grouping, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.grouping = grouping;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                GroupGroupingAdapter.onGroupingActionClick(this.adapter, this.grouping, v);
                return;
            default:
                GroupGroupingAdapter.onGroupingActionAltClick(this.adapter, this.grouping, v);
                return;
        }
    }
}
