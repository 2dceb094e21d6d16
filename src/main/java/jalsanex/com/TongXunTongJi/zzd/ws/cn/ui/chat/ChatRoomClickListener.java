package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Maps fourteen click codes onto handlers of ChatRoomActivity. The codes are positional,
 * not named, so renumbering a case silently rebinds every view created with that code. Code 13,
 * and any value above 12 or below 0, runs the voice switch like code 12.
 */
public final class ChatRoomClickListener implements View.OnClickListener {
    public final ChatRoomActivity activity;
    public final int action;

    public ChatRoomClickListener(ChatRoomActivity chatRoomActivity, int action) {
        this.action = action;
        this.activity = chatRoomActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                this.activity.onMoreClicked();
                break;
            case 2:
                this.activity.onPlusClicked();
                break;
            case 3:
                this.activity.onAlbumClicked();
                break;
            case 4:
                this.activity.onVideoClicked();
                break;
            case 5:
                new PermissionRequestLambda(this.activity, 0).invoke();
                break;
            case 6:
                this.activity.exitMultiSelectMode();
                break;
            case 7:
                this.activity.deleteSelectedMessages();
                break;
            case 8:
                new PermissionRequestLambda(this.activity, 1).invoke();
                break;
            case 9:
                this.activity.forwardSelectedMessages();
                break;
            case 10:
                this.activity.onSendFriendVerifyClicked();
                break;
            case 11:
                this.activity.sendText();
                break;
            case 12:
                this.activity.onVoiceSwitchClicked(view);
                break;
            default:
                this.activity.onVoiceSwitchClicked(view);
                break;
        }
    }
}
