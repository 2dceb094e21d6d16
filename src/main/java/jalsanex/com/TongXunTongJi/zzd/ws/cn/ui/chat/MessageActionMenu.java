package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.PopupWindow;

import kotlin.jvm.functions.Function1;

public final class MessageActionMenu {
    public final Function1<MessageAction, ?> actions;
    public PopupWindow popup;

    /**
     * The activity argument is not kept; only the action callback is stored.
     */
    public MessageActionMenu(ChatRoomActivity chatRoomActivity, Function1<MessageAction, ?> actions) {
        this.actions = actions;
    }

    /**
     * Works when popup is already null, so repeated calls only clear the field.
     */
    public final void dismissPopup() {
        PopupWindow popupWindow = this.popup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        this.popup = null;
    }
}
