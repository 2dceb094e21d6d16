/*
 * Click handler whose untyped target depends on kind. Kind 0 casts the target to ComplaintActivity
 * and reports the clicked complaint type position. Any other kind casts it to ImageGridAdapter and
 * passes the position to that adapter's listener.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class ComplaintTypeClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    public ComplaintTypeClickListener(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.kind != 0) {
            ((ImageGridAdapter) this.target).listener.invoke(this.position);
        } else {
            ((ComplaintActivity) this.target).onTypeClicked(this.position);
        }
    }
}
