/*
 * Click listener for the nickname editing screen: branch 0 closes the activity and any other value
 * submits the nickname update. The clicked view is not read.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class EditMyNicknameClickListener implements View.OnClickListener {
    public final int branch;
    public final EditMyNicknameActivity activity;

    public EditMyNicknameClickListener(EditMyNicknameActivity activity, int branch) {
        this.branch = branch;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0:
                activity.finish();
                return;
            default:
                activity.updateNickname();
                return;
        }
    }
}
