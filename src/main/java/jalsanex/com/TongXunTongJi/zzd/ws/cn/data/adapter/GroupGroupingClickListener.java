/*
 * Forwards a click to one of two static GroupGroupingAdapter handlers with the adapter, the
 * grouping, its stored position and the clicked view; mode 0 picks onGroupingItemClick and every
 * other mode picks onGroupingItemAltClick.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter;

import android.view.View;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping;

public final class GroupGroupingClickListener implements View.OnClickListener {
    // Selects which handler onClick forwards to
    public final int mode;
    public final GroupGroupingAdapter adapter;
    public final GroupGrouping grouping;
    public final int position;

    public GroupGroupingClickListener(GroupGroupingAdapter adapter, GroupGrouping grouping, int pos, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.grouping = grouping;
        // The position is kept as given at construction, so the handler receives that stored value
        // even if the list changes afterwards.
        this.position = pos;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                GroupGroupingAdapter.onGroupingItemClick(this.adapter, this.grouping, this.position, v);
                return;
            default:
                GroupGroupingAdapter.onGroupingItemAltClick(this.adapter, this.grouping, this.position, v);
                return;
        }
    }
}
