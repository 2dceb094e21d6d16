/*
 * Click listener for the settings screen, where kind selects one action on the captured
 * SettingsActivity. 0 shows the logout dialog and 1 finishes the screen. 2 to 6 open personal
 * info, account security, notification settings, privacy and blacklist. Any other value opens
 * about.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.showLogoutDialog();
                return;
            case 1:
                this.activity.finish();
                return;
            case 2:
                this.activity.openPersonalInfo();
                return;
            case 3:
                this.activity.openAccountSecurity();
                return;
            case 4:
                this.activity.openNotificationSettings();
                return;
            case 5:
                this.activity.openPrivacy();
                return;
            case 6:
                this.activity.openBlacklist();
                return;
            // Kinds 7 and above, and negatives, open the about screen.
            default:
                this.activity.openAbout();
                return;
        }
    }
}
