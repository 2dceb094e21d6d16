package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.widget.CompoundButton;

/**
 * One listener class serves the switches, and action picks the handler that gets the new checked
 * state. Any value other than 0, 1 or 2 is the system switch's listener set again after a reset.
 */
public final class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final NotificationSettingsActivity activity;

    public NotificationToggleListener(NotificationSettingsActivity notificationSettingsActivity, int action) {
        this.action = action;
        this.activity = notificationSettingsActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.action) {
            case 0:
                this.activity.onSystemNotificationToggled(isChecked);
                return;
            case 1:
                this.activity.onSoundToggled(isChecked);
                return;
            case 2:
                this.activity.onVibrationToggled(isChecked);
                return;
            default:
                this.activity.onSystemNotificationToggled(isChecked);
                return;
        }
    }
}
