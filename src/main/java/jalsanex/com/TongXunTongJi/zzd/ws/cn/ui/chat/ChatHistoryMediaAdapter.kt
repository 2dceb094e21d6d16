/*
 * Shows chat media history as a grid in which date header strings and media messages share the
 * activity's displayItems list. String entries get view type 0 and everything else gets type 1.
 * Binding reads the activity's selection mode and selectedIds, so the activity must refresh the
 * adapter after changing either. A thumbnail comes from the local cache file if there is one,
 * otherwise from a signed OSS URL through MediaLoadCallback, otherwise straight from the URL
 * through Glide. Clicks and long clicks go back to the activity through dispatch listeners.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.SelectionLongClickListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatMediaCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import com.bumptech.glide.Glide

class ChatHistoryMediaAdapter(private val activity: ChatHistoryMediaActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = activity.displayItems.size

    override fun getItemViewType(position: Int): Int {
        return if (activity.displayItems[position] is String) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val v = parent.inflateLayout(R.layout.item_text_header, parent, false)
            DateHeaderViewHolder(v)
        } else {
            val v = parent.inflateLayout(R.layout.item_media_grid, parent, false)
            // The parent's measured width is zero before the RecyclerView is laid out, so the
            // screen width stands in. The row height becomes a quarter of that width, for example
            // 1080 px gives 270 px.
            val parentWidth = parent.measuredWidth
            val actualWidth =
                if (parentWidth > 0) parentWidth else parent.resources.displayMetrics.widthPixels
            if (actualWidth > 0) {
                v.layoutParams.height = actualWidth / 4
            }
            MediaViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = activity.displayItems[position]

        if (holder is DateHeaderViewHolder && item is String) {
            holder.textView.text = item
            return
        }

        if (holder is MediaViewHolder && item is LocalMessage) {
            // mediaPath wins over content as the media source. If both are null, the empty-string
            // fallback below is used for the cache and load steps.
            val remoteUrl = item.mediaPath ?: item.content
            val isVideo = activity.isVideo(remoteUrl)
            val isSelected = activity.selectedIds.contains(item.id)

            // 视频播放图标
            holder.playIcon.visibility = if (isVideo) View.VISIBLE else View.GONE

            // 多选 UI
            if (activity.isSelectionMode) {
                // In selection mode the check icon is always shown. The overlay and the radio
                // drawable follow whether this item's id is in selectedIds.
                holder.checkIcon.visibility = View.VISIBLE
                holder.selectionOverlay.visibility = if (isSelected) View.VISIBLE else View.GONE
                holder.checkIcon.setImageResource(
                    if (isSelected) R.drawable.svg_redio_selected else R.drawable.svg_radio_default
                )
            } else {
                // Both selection views are hidden explicitly because a recycled holder may still
                // show them from an earlier bind.
                holder.checkIcon.visibility = View.GONE
                holder.selectionOverlay.visibility = View.GONE
            }

            // 加载缩略图（本地优先）
            val url = remoteUrl ?: ""
            val cachedFile = ChatMediaCache.peekLocalFile(holder.itemView.context, url)
            // The existence check skips a returned path whose file is no longer on disk, so the
            // item falls through to a network load.
            if (cachedFile != null && cachedFile.exists()) {
                Glide.with(holder.thumbnail)
                    .load(cachedFile)
                    .apply(com.bumptech.glide.request.RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                    .into(holder.thumbnail)
            } else if (OssUrlSigner.isOssUrl(url)) {
                // OSS URLs are signed first. MediaLoadCallback mode 1 then asks ChatMediaCache for
                // the file and posts the result to this holder.
                OssUrlSigner.resolveUrl(
                    holder.itemView.context, url,
                    callback = MediaLoadCallback(url, holder, 1)
                )
            } else {
                // Other URLs go to Glide directly with the same center crop as the cached-file
                // path.
                Glide.with(holder.thumbnail)
                    .load(url)
                    .apply(com.bumptech.glide.request.RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CenterCrop()))
                    .into(holder.thumbnail)
            }

            // 单击
            holder.itemView.setOnClickListener(ClickDispatchListener(8, activity, item))

            // 长按
            holder.itemView.setOnLongClickListener(SelectionLongClickListener(2, activity, item))
        }
    }
}
