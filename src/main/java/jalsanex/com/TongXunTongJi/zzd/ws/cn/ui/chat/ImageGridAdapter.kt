/*
 * Binds a fixed list of image URIs to two-image rows. Each row's URI is shown in its left image. A
 * tap on the right image goes to a ComplaintTypeClickListener built from the adapter, the row
 * position and kind 1.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda

class ImageGridAdapter(val items: List<ImageItem>, @JvmField val listener: (Int) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        // The cast always succeeds because onCreateViewHolder ignores viewType and creates an
        // ImagePairViewHolder every time.
        val vh = holder as ImagePairViewHolder
        val img = items[i]
        com.bumptech.glide.Glide.with(vh.itemView.context).load(img.uri).into(vh.leftImage)
        vh.rightImage.setOnClickListener(ComplaintTypeClickListener(this, i, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = parent.inflateLayout(R.layout.item_image_grid, parent, false)
        return ImagePairViewHolder(v)
    }
}
