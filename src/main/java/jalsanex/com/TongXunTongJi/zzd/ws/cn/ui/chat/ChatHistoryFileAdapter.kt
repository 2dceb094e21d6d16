/*
 * Renders the file-history list of ChatHistoryFileActivity, with header rows for String entries
 * and file rows for LocalMessage entries. The adapter holds no data of its own: item count, view
 * types and bindings all read activity.displayItems, and check boxes read selectedIds and
 * isSelectionMode, so changes there appear only after the adapter is notified. Taps and long
 * presses are passed back to the activity, which owns selection.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.inflateLayout
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader

class ChatHistoryFileAdapter(private val activity: ChatHistoryFileActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * String entries are headers; any other entry gets the file-row type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (activity.displayItems[position] is String) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            TextViewHolder(parent.inflateLayout(R.layout.item_letter_header, parent, false))
        } else {
            MemberSelectViewHolder(parent.inflateLayout(R.layout.item_user_checkbox, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = activity.displayItems[position]
        // Both holder and item types are checked, so an entry that is neither a String nor a
        // LocalMessage binds nothing.
        if (holder is TextViewHolder && item is String) {
            holder.textView.text = item
        } else if (holder is MemberSelectViewHolder && item is LocalMessage) {
            val isSelected = activity.selectedIds.contains(item.id)
            if (activity.isSelectionMode) {
                holder.checkBox.apply {
                    visibility = View.VISIBLE
                    // Clearing the listener first keeps a listener left on a recycled holder from
                    // firing when isChecked is set; the box is not clickable, so its state changes
                    // only through the row click and selectedIds.
                    setOnCheckedChangeListener(null)
                    isChecked = isSelected
                    isClickable = false
                    isFocusable = false
                }
            } else {
                holder.checkBox.visibility = View.GONE
            }
            holder.nameText.text = item.sendUserName ?: "未知用户"
            holder.subtitleText.text = activity.formatMessageTime(item.createdAt)
            AvatarLoader.load(holder.avatar.context, holder.avatar, item.avatarUrl)
            // The name is the first non-null extractFileName result over fileName, mediaPath and
            // content, else a fixed placeholder; the icon below uses the same name.
            val actualFileName = activity.extractFileName(item.fileName)
                    ?: activity.extractFileName(item.mediaPath)
                    ?: activity.extractFileName(item.content)
                    ?: "未知文件"
            holder.labelText.text = actualFileName
            holder.extraText.text = activity.formatFileSize(item.fileSize)
            holder.icon.setImageResource(activity.getFileIcon(actualFileName))
            holder.itemView.setOnClickListener {
                activity.onItemSelected(item)
            }
            // Outside selection mode a long press enters it, selects this item and consumes the
            // event; in selection mode it returns false.
            holder.itemView.setOnLongClickListener {
                if (!activity.isSelectionMode) {
                    activity.enterSelectionMode()
                    activity.onItemSelected(item)
                    return@setOnLongClickListener true
                }
                false
            }
        }
    }

    override fun getItemCount(): Int {
        return activity.displayItems.size
    }

    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_HEADER = 0
    }
}
