package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * Maps fourteen click codes onto static handlers of ChatRoomActivity. The codes are positional,
 * not named, so renumbering a case silently rebinds every view created with that code. Code 13,
 * and any value above 12 or below 0, runs runBindClick38.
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
                ChatRoomActivity.onBindViewsClick35(this.activity, view);
                break;
            case 1:
                ChatRoomActivity.onBindViewsClick39(this.activity, view);
                break;
            case 2:
                ChatRoomActivity.onActionViewClick(this.activity, view);
                break;
            case 3:
                ChatRoomActivity.runBindClick41(this.activity, view);
                break;
            case 4:
                ChatRoomActivity.onBindViewsItemClick(this.activity, view);
                break;
            case 5:
                ChatRoomActivity.bindViews2(this.activity, view);
                break;
            case 6:
                ChatRoomActivity.runBindClick44(this.activity, view);
                break;
            case 7:
                ChatRoomActivity.onBindViewsClick(this.activity, view);
                break;
            case 8:
                ChatRoomActivity.onFilePickerClicked(this.activity, view);
                break;
            case 9:
                ChatRoomActivity.onBindViewsClick47(this.activity, view);
                break;
            case 10:
                ChatRoomActivity.onBindViewsClick49(this.activity, view);
                break;
            case 11:
                ChatRoomActivity.onBindViewsButtonClick(this.activity, view);
                break;
            case 12:
                ChatRoomActivity.onBindViewsClick37(this.activity, view);
                break;
            default:
                ChatRoomActivity.runBindClick38(this.activity, view);
                break;
        }
    }
}
