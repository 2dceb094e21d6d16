/*
 * Routes a CompoundButton toggle to a handler chosen by action: 0 goes to the block switch on
 * FriendRequestDetailActivity, 1 to the only-admin-modify option on GroupManagementActivity, and 2
 * to the agreement checkbox on LoginActivity. Any other action treats target as a Chip. Activities
 * and views both implement KeyEvent.Callback, so that type can hold either kind of target, and
 * each branch casts it back.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.GroupManagementActivity;
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login.LoginActivity;

import com.google.android.material.chip.Chip;

public final class FriendRequestCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int action;

    public final KeyEvent.Callback target;

    public FriendRequestCheckListener(KeyEvent.Callback callback, int action) {
        this.action = action;
        this.target = callback;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.action) {
            case 0:
                FriendRequestDetailActivity.onBlockSwitchChanged((FriendRequestDetailActivity) this.target, compoundButton, isChecked);
                break;
            case 1:
                GroupManagementActivity.onOnlyAdminModifyChanged((GroupManagementActivity) this.target, compoundButton, isChecked);
                break;
            case 2:
                LoginActivity.onAgreementChecked((LoginActivity) this.target, compoundButton, isChecked);
                break;
            default:
                // Reads chip.j. If it is set, j is cast to A0.c_2 and its b to C1.a_2. The code
                // then calls a(chip) when the button is checked, or e(chip, e) when it is
                // unchecked. It calls d() only if that call returned true.
                Chip chip = (Chip) this.target;
                C1.i_2 internalListener = chip.j;
                if (internalListener != null) {
                    C1.a_2 chipGroup = (C1.a_2) ((A0.c_2) internalListener).b;
                    if (isChecked ? chipGroup.a(chip) : chipGroup.e(chip, chipGroup.e)) {
                        chipGroup.d();
                    }
                }
                // Runs whether or not j was set, and passes the same button and state on to the
                // listener stored in chip.i when one is present.
                CompoundButton.OnCheckedChangeListener onCheckedChangeListener = chip.i;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                    break;
                }
                break;
        }
    }

}
