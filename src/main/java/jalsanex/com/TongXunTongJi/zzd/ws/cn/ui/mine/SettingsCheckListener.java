/*
 * Switch listener for the settings screen that forwards only the new checked state. Kinds 0 and 1
 * both go to onNotificationSwitchChanged, and any other value goes to onPrivacySwitchChanged. The
 * CompoundButton argument is not used by any branch.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.widget.CompoundButton;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsCheckListener(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                this.activity.onNotificationSwitchChanged(isChecked);
                return;
            case 1:
                this.activity.onNotificationSwitchChanged(isChecked);
                return;
            // Kinds 2 and above, and negative kinds, are treated as the privacy switch.
            default:
                this.activity.onPrivacySwitchChanged(isChecked);
                return;
        }
    }
}
