/*
 * Keeps the image and remove-badge views that the complaint image adapter builds in code, so
 * binding reaches them without lookups. The root FrameLayout is the item view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ComplaintImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final ImageView badge;

    public ComplaintImageViewHolder(FrameLayout root, ImageView image, ImageView badge) {
        super(root);
        this.image = image;
        this.badge = badge;
    }
}
