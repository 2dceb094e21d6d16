package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

/**
 * One listener class serves every item of the message action popup. The action code picks which
 * MessageAction is passed to the menu's callback.
 */
public final class MessageActionClickListener implements View.OnClickListener {
    public final int action;
    public final MessageActionMenu holder;

    public MessageActionClickListener(MessageActionMenu messageActionMenu, int i) {
        this.action = i;
        this.holder = messageActionMenu;
    }

    @Override
    public final void onClick(View view) {
        // Each branch invokes the callback before dismissing the popup. Any code other than 0 to 4
        // falls through to RECALL, so an unknown code still recalls the message.
        switch (this.action) {
            case 0: {
                MessageActionMenu menu = this.holder;
                menu.actions.invoke(MessageAction.COPY);
                menu.dismissPopup();
                return;
            }
            case 1: {
                MessageActionMenu menu = this.holder;
                menu.actions.invoke(MessageAction.DELETE);
                menu.dismissPopup();
                return;
            }
            case 2: {
                MessageActionMenu menu = this.holder;
                menu.actions.invoke(MessageAction.FORWARD);
                menu.dismissPopup();
                return;
            }
            case 3: {
                MessageActionMenu menu = this.holder;
                menu.actions.invoke(MessageAction.VOICE_TO_TEXT);
                menu.dismissPopup();
                return;
            }
            case 4: {
                MessageActionMenu menu = this.holder;
                menu.actions.invoke(MessageAction.MULTI_SELECT);
                menu.dismissPopup();
                return;
            }
            default: {
                MessageActionMenu menu = this.holder;
                menu.actions.invoke(MessageAction.RECALL);
                menu.dismissPopup();
                return;
            }
        }
    }
}
