package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.CompoundButton;

/**
 * Switch listener for ChatDetailActivity. Action 0 goes to the first settings handler and any
 * other value to the second; both get the button and its new checked state.
 */
public final class ChatDetailCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final ChatDetailActivity activity;

    public ChatDetailCheckedListener(ChatDetailActivity chatDetailActivity, int i) {
        this.action = i;
        this.activity = chatDetailActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.action) {
            case 0:
                ChatDetailActivity.setupSwitchSettings$lambda$6$lambda$4(this.activity, compoundButton, z);
                return;
            default:
                ChatDetailActivity.setupSwitchSettings$lambda$10$lambda$9(this.activity, compoundButton, z);
                return;
        }
    }
}
