package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Mode 0 goes back. Any other value opens the picker that creates a new target chat, so an
 * unexpected mode does that.
 */
public final class ForwardSelectClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                forwardSelectChatActivity.finish();
                break;
            default:
                forwardSelectChatActivity.openCreateChat();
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
