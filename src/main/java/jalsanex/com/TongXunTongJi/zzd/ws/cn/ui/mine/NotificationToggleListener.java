package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.widget.CompoundButton;

/**
 * One listener class serves four switches, and action picks the handler that gets the new checked
 * state. Any value other than 0, 1 or 2 goes to the preview handler.
 */
public final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final NotificationSettingsActivity activity;

    public NotificationToggleListener(NotificationSettingsActivity notificationSettingsActivity, int i) {
        this.action = i;
        this.activity = notificationSettingsActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.action) {
            case 0:
                NotificationSettingsActivity.onMessageSwitchChanged(this.activity, compoundButton, z);
                return;
            case 1:
                NotificationSettingsActivity.onSoundSwitchChanged(this.activity, compoundButton, z);
                return;
            case 2:
                NotificationSettingsActivity.onVibrateSwitchChanged(this.activity, compoundButton, z);
                return;
            default:
                NotificationSettingsActivity.onPreviewSwitchChanged(this.activity, compoundButton, z);
                return;
        }
    }
}
