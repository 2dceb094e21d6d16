/*
 * Text span drawn in a fixed colour with no underline; a tap on it calls onSendFriendVerifyClicked
 * on the owning adapter's listener.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class VerifyRequestSpan extends ClickableSpan {
    public final ChatMessageAdapter owner;
    public final int color;

    public VerifyRequestSpan(ChatMessageAdapter owner, int color) {
        this.owner = owner;
        this.color = color;
    }

    @Override
    public final void onClick(View widget) {
        owner.listener.onSendFriendVerifyClicked();
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // super applies the default link styling first, and the two calls after it override the
        // colour and the underline.
        super.updateDrawState(ds);
        ds.setColor(this.color);
        ds.setUnderlineText(false);
    }
}
