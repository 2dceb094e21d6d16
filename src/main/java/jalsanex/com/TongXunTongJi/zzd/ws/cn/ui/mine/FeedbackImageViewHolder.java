/*
 * Holds the two ImageViews of one feedback image cell, the picture and its remove button. The
 * FrameLayout is handed to the base ViewHolder as itemView.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class FeedbackImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final ImageView removeButton;

    public FeedbackImageViewHolder(FrameLayout frameLayout, ImageView imageView, ImageView removeButton) {
        super(frameLayout);
        this.imageView = imageView;
        this.removeButton = removeButton;
    }
}
