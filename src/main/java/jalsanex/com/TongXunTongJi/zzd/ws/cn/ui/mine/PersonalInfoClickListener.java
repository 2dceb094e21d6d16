/*
 * Routes a click on the personal info screen to one of four activity actions, chosen by the action
 * code given when the listener is built.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.view.View;

public final class PersonalInfoClickListener implements View.OnClickListener {
    public final int action;
    public final PersonalInfoActivity activity;

    public PersonalInfoClickListener(PersonalInfoActivity personalInfoActivity, int action) {
        this.action = action;
        this.activity = personalInfoActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 closes the screen with finish, 1 shows the avatar permission rationale and 2 opens the
        // name editor. Any other value opens the gender editor.
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                this.activity.showAvatarPermissionRationale();
                return;
            case 2:
                this.activity.showEditNameDialog();
                return;
            default:
                this.activity.showEditGenderDialog();
                return;
        }
    }
}
