/*
 * Row holder that looks up the tv_content and tv_time TextViews once from the item view, so that
 * binding code can read titleView and subtitleView directly. It also keeps a reference to the
 * owning ChatMessageAdapter.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R;

public final class ChatSessionViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;

    public final TextView subtitleView;

    public final ChatMessageAdapter adapter;

    public ChatSessionViewHolder(ChatMessageAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        titleView = (TextView) itemView.findViewById(R.id.tv_content);
        subtitleView = (TextView) itemView.findViewById(R.id.tv_time);
    }
}
