package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Mode 0 goes back. Any other value confirms the forward target, so an unexpected mode confirms.
 */
public final class ForwardSelectClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                ForwardSelectChatActivity.backOnClick(forwardSelectChatActivity, view);
                break;
            default:
                ForwardSelectChatActivity.confirmOnClick(forwardSelectChatActivity, view);
                break;
        }
    }

    public final int mode;
    public final ForwardSelectChatActivity forwardSelectChatActivity;

    public ForwardSelectClickListener(ForwardSelectChatActivity forwardSelectChatActivity, int mode) {
        this.mode = mode;
        this.forwardSelectChatActivity = forwardSelectChatActivity;
    }
}
