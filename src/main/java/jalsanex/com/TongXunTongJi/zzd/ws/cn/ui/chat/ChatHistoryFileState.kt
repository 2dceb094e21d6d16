/*
 * Adapter that renders a grid of member tiles: an "add" tile, a "delete" tile, or a member avatar
 * with its name, chosen by each item's flags. Avatar URLs are resolved asynchronously through
 * OssUrlSigner and then loaded by Glide on the UI thread. The ImageView tag under R.id.iv_icon
 * holds the last bound URL or "placeholder", so rebinding with the same value skips the reload and
 * late callbacks for an older URL are dropped. Every tile forwards its click to onItemClick.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import com.bumptech.glide.Glide

class ChatHistoryFileState(
    private val items: List<MemberItem>,
    val onItemClick: (MemberItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_member_grid, parent, false)
        return ChatViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ChatViewHolder.
        val vh = holder as ChatViewHolder
        val item = items[position]

        if (item.isAdd) {
            vh.imageView.setImageResource(R.drawable.ic_add_member)
            vh.imageView.setBackgroundResource(R.drawable.bg_add_delete_button)
            vh.imageView.setPadding(12, 12, 12, 12)
            vh.titleView.text = "添加"
            // Clearing the tag means that when this holder is recycled for an avatar, the URL
            // check cannot match and skip the load.
            vh.imageView.setTag(R.id.iv_icon, null)
        } else if (item.isDelete) {
            vh.imageView.setImageResource(R.drawable.ic_remove_member)
            vh.imageView.setBackgroundResource(R.drawable.bg_delete_button)
            vh.imageView.setPadding(12, 12, 12, 12)
            vh.titleView.text = "删除"
            vh.imageView.setTag(R.id.iv_icon, null)
        } else {
            vh.imageView.setBackgroundResource(R.drawable.bg_avatar)
            vh.imageView.setPadding(0, 0, 0, 0)
            vh.titleView.text = item.name

            // Used as the Glide override size, so the decoded bitmap is square at the large-avatar
            // dimension.
            val iconSz = vh.itemView.context.resources.getDimensionPixelSize(R.dimen.avatar_size_large)

            val url = item.avatarUrl

            // 空 URL：显示占位图，并用 tag 标记，避免重复设置
            if (url.isNullOrEmpty()) {
                if (vh.imageView.getTag(R.id.iv_icon) != "placeholder") {
                    vh.imageView.setImageResource(R.drawable.ic_user)
                    vh.imageView.setTag(R.id.iv_icon, "placeholder")
                }
            } else {
                // 防闪烁：URL 未变则跳过
                if ((vh.imageView.getTag(R.id.iv_icon) as? String) == url) { vh.itemView.setOnClickListener { onItemClick(item) }; return }
                // The tag is set before the async resolve so that the callback can tell whether
                // this holder still shows this URL.
                vh.imageView.setTag(R.id.iv_icon, url)

                OssUrlSigner.resolveUrl(vh.itemView.context, item.avatarUrl) { resolvedUrl ->
                    // The signed URL may arrive on a worker thread; Glide is started on the UI thread.
                    vh.imageView.post {
                        // If the holder was rebound while signing was pending, for example bound
                        // to URL A and then to B, A's callback sees tag B and returns without
                        // loading.
                        if (vh.imageView.getTag(R.id.iv_icon) != url) return@post
                        // Any exception from starting the load is swallowed, and the ImageView
                        // keeps whatever it currently shows.
                        try {
                            Glide.with(vh.itemView.context)
                                .load(resolvedUrl)
                                .override(iconSz, iconSz)
                                .circleCrop()
                                .disallowHardwareConfig()
                                .placeholder(R.drawable.ic_user).error(R.drawable.ic_user)
                                .into(vh.imageView)
                        } catch (e: Exception) { /* 忽略加载失败 */ }
                    }
                }
            }
        }

        vh.itemView.setOnClickListener { onItemClick(item) }
    }

}
