/*
 * Passes checkbox changes for one dispatch member row to the selection screen, along with that
 * member.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.CompoundButton;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OrderSchedulingUser;

public final class OrderDispatchToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final GroupingSelectionViewHolder guard;
    public final OrderDispatchMemberSelectActivity activity;
    public final OrderSchedulingUser member;

    public OrderDispatchToggleListener(GroupingSelectionViewHolder guard, OrderDispatchMemberSelectActivity activity, OrderSchedulingUser member) {
        this.guard = guard;
        this.activity = activity;
        this.member = member;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Reads the enabled state of the holder's checkbox, not of the button passed in. While it
        // is disabled, the change is dropped and onToggle is never called.
        if (!guard.checkBox.isEnabled()) {
            return;
        }
        activity.onToggle(member, isChecked);
    }
}
