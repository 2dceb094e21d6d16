/*
 * Shows the entries of a forwarded message as a list, one row per ForwardRecord. Each row has the
 * sender's name and avatar above one of three bodies: an image preview, a file entry or plain
 * text. Images load through the activity's loadImage and open through a ClickDispatchListener. A
 * tap on a file row opens a two-option bottom sheet, and the chosen index goes to
 * ForwardFileLambda, which calls the activity's previewFile or downloadFile. The adapter reads the
 * list but never changes it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.SkyDialogs
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils

/**
 * 转发详情适配器
 */
class ForwardDetailAdapter(private val activity: ForwardDetailActivity, private val items: List<ForwardRecord>) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    override fun getItemCount() = items.size
    /**
     * viewType is ignored, so every row uses the same layout and holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ForwardDetailViewHolder(parent.inflateLayout(R.layout.item__common_list, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ForwardDetailViewHolder.
        val holder1 = holder as ForwardDetailViewHolder
        val item = items[position]
        holder1.nameText.text = item.name
        
        // 使用 AvatarLoader 加载头像，支持默认头像
        val avatarUrl = UrlUtils.fixUrl(item.avatar)
        AvatarLoader.load(
            holder1.itemView.context, 
            holder1.avatar, 
            avatarUrl, 
            4,
            R.drawable.avatar_default_user_list
        )
        
        val isImage = item.isImage
        val sizeText = holder1.sizeText
        val fileLayout = holder1.fileLayout
        val previewImage = holder1.previewImage
        val filePath = item.filePath
        // isImage is checked before filePath, so an image record that also has a file path still
        // shows as an image.
        if (isImage) {
            // Each branch sets all three visibilities because a recycled holder keeps whatever the
            // previous row showed.
            sizeText.visibility = View.GONE
            previewImage.visibility = View.VISIBLE
            fileLayout.visibility = View.GONE
            val imageUrl = UrlUtils.fixUrl(filePath)
            activity.loadImage(previewImage, imageUrl)
            // The listener gets the same fixed URL the preview loaded, so a tap opens the address
            // that is on screen.
            previewImage.setOnClickListener(ClickDispatchListener(9, imageUrl, holder1))
        } else {
            val content = item.content
            // isImage is already false inside this branch, so only a non-null filePath selects the
            // file row. A null path falls through to the text row.
            if (filePath != null && !item.isImage) {
                sizeText.visibility = View.GONE
                previewImage.visibility = View.GONE
                fileLayout.visibility = View.VISIBLE
                // The query is dropped before taking the last segment, so ".../docs/a.pdf?x=1"
                // gives "a.pdf".
                val fn = filePath.substringBefore('?').substringAfterLast('/')
                holder1.fileNameText.text = fn
                // The icon is chosen from the file name after the query is removed, so the
                // extension is still at the end.
                holder1.fileIcon.setImageResource(activity.getFileIcon(fn))
                fileLayout.setOnClickListener {
                    // Index 0 is "打开" and index 1 is "保存到本地". The mode-0 ForwardFileLambda maps
                    // them to previewFile and downloadFile, and it passes the full path with any
                    // query still attached.
                    SkyDialogs.showBottomOptions(activity, arrayOf("打开", "保存到本地"), fn, onSelect = ForwardFileLambda(activity, filePath, fn))
                }
            } else {
                sizeText.visibility = View.VISIBLE
                previewImage.visibility = View.GONE
                fileLayout.visibility = View.GONE
                sizeText.text = content
                // Plain text rows clear both click listeners so a recycled holder does not keep a
                // previous row's image or file action.
                previewImage.setOnClickListener(null)
                fileLayout.setOnClickListener(null)
            }
        }
    }

}
