/*
 * Forwards a touch to one of two static handlers chosen by an integer mode fixed at construction,
 * passing two untyped objects that the chosen handler's casts give their real types.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatRoomActivity;

public final class ChatTouchListener implements View.OnTouchListener {
    // Selects which handler onTouch forwards to
    public final int mode;
    public final Object target;
    public final Object argument;

    public ChatTouchListener(int mode, Object target, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                return ChatAdapter.onHolderTouch(
                        (ChatAdapter.ChatViewHolder) this.target,
                        (ChatAdapter) this.argument,
                        v,
                        event);
            // Every mode other than 0 ends up here, so target must be a ChatRoomActivity and
            // argument a TextView or the casts throw ClassCastException; the handler's boolean
            // tells Android whether the touch was consumed.
            default:
                return ChatRoomActivity.onTextViewTouch(
                        (ChatRoomActivity) this.target,
                        (TextView) this.argument,
                        v,
                        event);
        }
    }
}
