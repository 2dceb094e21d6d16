/*
 * Shows search results as conversation rows. Each bind picks a single avatar or a composite group
 * avatar, formats the last-message time and derives preview text from the content, the file name
 * or the media path's extension. It then colors every case-insensitive match of searchKeyword in
 * the preview. items and searchKeyword are read on each bind, so the owner has to notify the
 * adapter before changes show. A row click hands code 18, this adapter and the item to
 * ClickDispatchListener.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.ClickDispatchListener
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.DispatchLambda
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.UrlUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConversationAdapter(
    val items: List<SearchResultItem>,
    val listener: DispatchLambda
) : RecyclerView.Adapter<GroupChatViewHolder>() {
    /**
     * An empty keyword turns highlighting off.
     */
    var searchKeyword: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupChatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false)
        return GroupChatViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: GroupChatViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        // Each URL goes through UrlUtils.fixUrl, keeping the raw value when that returns null,
        // then is trimmed. Blank entries and duplicates are dropped, and at most nine are kept.
        val memberAvatarUrls = (item.chatAvatarList ?: emptyList())
            .mapNotNull { (UrlUtils.fixUrl(it) ?: it).trim().takeIf(String::isNotBlank) }
            .distinct()
            .take(9)
        val isGroup = item.chatType == 2
        // The composite avatar needs chatType 2 plus at least two distinct member avatars. A group
        // with a single avatar falls back to the plain image.
        val isLogicalGroup = isGroup && memberAvatarUrls.size > 1

        if (isLogicalGroup) {
            holder.avatarView.visibility = View.GONE
            holder.avatarGroupView.visibility = View.VISIBLE
            holder.avatarGroupView.setAvatars(memberAvatarUrls)
        } else {
            holder.avatarGroupView.visibility = View.GONE
            holder.avatarView.visibility = View.VISIBLE
            // A non-blank chatAvatar wins; otherwise the first member avatar is used, and the
            // value may be null when both are absent.
            val singleAvatar = item.chatAvatar?.takeIf(String::isNotBlank) ?: memberAvatarUrls.firstOrNull()
            AvatarLoader.load(
                context, holder.avatarView, singleAvatar,
                4, R.drawable.test
            )
        }

        val channelName = item.chatName
        holder.nameView.text = channelName

        // 最后一条聊天记录时间
        val time = item.time
        // A time of zero or below shows nothing. Otherwise, for example, a time on 5 March at
        // 14:07 local time shows "03-05 14:07".
        val timeText = if (time <= 0L) "" else SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(time))
        holder.timeView.text = timeText

        // 预览文本：优先正文，其次文件名，再按媒体路径扩展名显示图片 / 视频 / 文件
        val rawContent = item.content.trim()
        // Placeholder text is used when msgType is 2 or the trimmed content is empty. An explicit
        // file name is preferred over guessing from the path.
        val displayMsg = if (item.msgType == 2 || rawContent.isEmpty()) {
            val explicitFileName = item.fileName?.trim().orEmpty()
            if (explicitFileName.isNotEmpty()) {
                explicitFileName
            } else {
                val effective = (item.mediaPath ?: "").trim()
                // 按常见扩展名映射图标文本
                val ext = effective.lowercase(Locale.getDefault()).substringBefore('?').substringBefore('#')
                when {
                    ext.endsWith(".jpg") || ext.endsWith(".jpeg") || ext.endsWith(".png") ||
                            ext.endsWith(".gif") || ext.endsWith(".bmp") || ext.endsWith(".webp") -> "[图片]"
                    ext.endsWith(".mp4") || ext.endsWith(".mov") || ext.endsWith(".avi") ||
                            ext.endsWith(".mkv") || ext.endsWith(".3gp") -> "[视频]"
                    // An unrecognized extension still shows [文件] if there is any path or msgType
                    // is 2. Empty content with no path and another msgType shows an empty preview.
                    effective.isNotEmpty() || item.msgType == 2 -> "[文件]"
                    else -> ""
                }
            }
        } else rawContent

        // 高亮搜索关键字
        val keyword = searchKeyword
        // The contains check ignores case, and the loop below finds the actual positions by
        // comparing lowercased copies.
        if (keyword.isNotEmpty() && displayMsg.contains(keyword, ignoreCase = true)) {
            val spannable = SpannableString(displayMsg)
            val color = ContextCompat.getColor(context, R.color.primaryLight)
            val lowerText = displayMsg.lowercase()
            val lowerKeyword = keyword.lowercase()
            var startIndex = lowerText.indexOf(lowerKeyword)
            while (startIndex >= 0) {
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    startIndex,
                    startIndex + keyword.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The search resumes one character after the last start, so overlapping matches
                // are also colored. For example, "aa" in "aaa" colors spans 0–2 and 1–3.
                startIndex = lowerText.indexOf(lowerKeyword, startIndex + 1)
            }
            holder.messageView.text = spannable
        } else {
            // Setting plain text drops any highlight spans left from this holder's previous row.
            holder.messageView.text = displayMsg
        }

        // 整条 item 可点击
        holder.itemView.setOnClickListener(ClickDispatchListener(18, this, item))
    }

    override fun getItemCount(): Int = items.size
}
