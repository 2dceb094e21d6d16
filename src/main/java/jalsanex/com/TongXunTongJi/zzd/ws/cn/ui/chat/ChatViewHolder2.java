/*
 * A RecyclerView holder that adds nothing beyond the base ViewHolder over its item view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;

public final class ChatViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public ChatViewHolder2(View itemView) {
        super(itemView);
    }
}
