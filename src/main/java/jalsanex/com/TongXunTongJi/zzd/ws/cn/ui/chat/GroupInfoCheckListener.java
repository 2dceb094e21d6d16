/*
 * Forwards check changes from the group info page's switches to the matching static handler on
 * that page. The button and its new checked state are passed through unchanged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.CompoundButton;

/**
 * Switches on the group info page: 0 is pin to top, 1 is mute, and any other code saves to
 * contacts.
 */
public final class GroupInfoCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int action;
    public final GroupInfoActivity activity;

    public GroupInfoCheckListener(GroupInfoActivity groupInfoActivity, int action) {
        this.action = action;
        this.activity = groupInfoActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.action) {
            case 0:
                GroupInfoActivity.onTopChatChanged(this.activity, compoundButton, isChecked);
                return;
            case 1:
                GroupInfoActivity.onMuteChanged(this.activity, compoundButton, isChecked);
                return;
            // Codes below 0 or above 1 all reach the save-to-contacts handler, so a new switch
            // needs its own case before this default.
            default:
                GroupInfoActivity.onSaveToContactsChanged(this.activity, compoundButton, isChecked);
        }
    }
}
