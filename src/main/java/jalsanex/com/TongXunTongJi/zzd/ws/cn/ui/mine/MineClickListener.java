/*
 * Click listener for the mine fragment's entries. Kinds 0 and 1 both open personal info, 2 opens
 * account security, 3 opens notification settings and 4 opens feedback. Any other value opens
 * settings. Each branch calls a method on the captured MineFragment.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class MineClickListener implements View.OnClickListener {
    public final int kind;
    public final MineFragment fragment;

    public MineClickListener(MineFragment mineFragment, int kind) {
        this.kind = kind;
        this.fragment = mineFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.fragment.openPersonalInfo();
                return;
            case 1:
                this.fragment.openPersonalInfo();
                return;
            case 2:
                this.fragment.openAccountSecurity();
                return;
            case 3:
                this.fragment.openNotificationSettings();
                return;
            case 4:
                this.fragment.openFeedback();
                return;
            // Kinds 5 and above, and negatives, open settings.
            default:
                this.fragment.openSettings();
                return;
        }
    }
}
