package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

/**
 * One listener for every settings row. kind picks the handler, from 0 (logout) and 1 (back)
 * through 6 (blacklist).
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SettingsActivity.onLogoutClicked(this.activity, view);
                return;
            case 1:
                SettingsActivity.onBackClicked(this.activity, view);
                return;
            case 2:
                SettingsActivity.openPersonalInfo(this.activity, view);
                return;
            case 3:
                SettingsActivity.openAccountSecurity(this.activity, view);
                return;
            case 4:
                SettingsActivity.openNotificationSettings(this.activity, view);
                return;
            case 5:
                SettingsActivity.openPrivacy(this.activity, view);
                return;
            case 6:
                SettingsActivity.openBlacklist(this.activity, view);
                return;
            // Kind 7 and any unlisted value open About, so a new row needs its own case above this
            // default.
            default:
                SettingsActivity.openAbout(this.activity, view);
                return;
        }
    }
}
