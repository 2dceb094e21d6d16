package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.CompoundButton;

/**
 * Switch listener for ChatDetailActivity. Action 0 goes to the pin switch handler and any
 * other value to the do-not-disturb one; both get the new checked state.
 */
public final class ChatDetailCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final ChatDetailActivity activity;

    public ChatDetailCheckedListener(ChatDetailActivity chatDetailActivity, int action) {
        this.action = action;
        this.activity = chatDetailActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.action) {
            case 0:
                this.activity.onPinSwitchChanged(isChecked);
                return;
            default:
                this.activity.onDndSwitchChanged(isChecked);
                return;
        }
    }
}
