/*
 * Renders chat room messages in a RecyclerView with one row layout per message kind.
 * getItemViewType sorts each UiChatMessage into a view type: revoked and system rows, text that
 * parses as a dispatch or return order card, media picked by file extension, merged chat records
 * and voice. onCreateViewHolder builds the matching holder, and onBindViewHolder fills that
 * holder's own views before applying the shared checkbox, click, long-click and highlight
 * handling. selectionMode, selectedIds and the highlight fields are state shared across binds. The
 * selection methods report the selected count to the listener and rebind rows, and
 * parseProductInfo is used both to pick the card type and to fill the card.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatMediaCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.DateUtils
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner

import com.bumptech.glide.Glide

import java.io.File
import java.util.Locale

/**
 * Positions index straight into the shared mutable messages list, so whoever changes that list
 * must notify the adapter. The selectable flag decides whether sender names are shown in the
 * holder branches that show them. The listener receives selection counts and avatar taps.
 */
class ChatMessageAdapter(
    @JvmField val listener: ChatRoomActivity,
    val selectable: Boolean,
    val messages: MutableList<UiChatMessage>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder. A new id
     * must be added to both places, or it falls through to the plain text-left layout.
     */
    companion object {
        const val TYPE_SYSTEM = 0
        const val TYPE_TEXT_RIGHT = 1
        const val TYPE_TEXT_LEFT = 2
        const val TYPE_IMAGE_LEFT = 3
        const val TYPE_IMAGE_RIGHT = 4
        const val TYPE_VIDEO_LEFT = 5
        const val TYPE_VIDEO_RIGHT = 6
        const val TYPE_VOICE_LEFT = 7
        const val TYPE_VOICE_RIGHT = 8
        const val TYPE_ACCOUNT_RIGHT = 9
        const val TYPE_ACCOUNT_LEFT = 10
        const val TYPE_FILE_RIGHT = 11
        const val TYPE_FILE_LEFT = 12
        const val TYPE_CHAT_RECORD_RIGHT = 13
        const val TYPE_CHAT_RECORD_LEFT = 14
    }

    // 多选模式
    @JvmField var selectionMode = false
    /**
     * Selection is keyed by message localId rather than position, so it survives inserts and
     * reorders. The linked set keeps the order in which items were picked, and getSelectedIds
     * returns them in that order.
     */
    private val selectedIds = linkedSetOf<Long>()

    // 高亮定位
    var highlightPosition: Int = -1
    /**
     * Set by the caller for one row, then consumed by the next bind of highlightPosition, which
     * resets both fields to -1 and false. When pendingHighlight is true the row's embeddedId view
     * flashes for 1 s; otherwise the whole row is tinted for 500 ms.
     */
    var pendingHighlight: Boolean = false

    override fun getItemCount() = messages.size

    /**
     * Checks run in a fixed order. A revoked message is always a system row whatever its msgType.
     * Next, text that reads as an order can become an account card. After that msgType 0 is a
     * system row, and the remaining kinds go by msgType. For example, msgType 1 with "派单|5|a,b"
     * parses to accounts [a, b] and becomes an account card. "总价100" alone yields no accounts,
     * because that token contains a keyword, so it stays a text row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = messages[position]
        // 撤回消息渲染为系统提示
        if (item.isRevoked) {
            AppLogger.d("A1A4", "getItemViewType: id=${item.localId} -> TYPE_SYSTEM (isRevoked)")
            return TYPE_SYSTEM
        }
        // 文本消息中的派单/退单内容按账号卡片显示
        if (item.msgType == 1) {
            val content = item.content?.trim().orEmpty()
            if (content.isNotEmpty()) {
                // Any mention of 派单 or 退单 makes the text a task. Any of the price, total, quantity
                // or account words makes it order-like.
                val isTask = content.startsWith("派单") || content.startsWith("退单") || content.contains("派单") || content.contains("退单")
                val isOrder = content.contains("单价") || content.contains("总价") || content.contains("数量") || content.contains("账号")
                if (isTask || isOrder) {
                    val parsed = parseProductInfo(content)
                    // A task needs at least one parsed account. Order-like text without a task
                    // word also needs a parsed price. So "单价 3 账号: x" becomes a card with price
                    // 3.0 and accounts [x], while "账号: x" alone stays plain text.
                    if (parsed.accounts.isNotEmpty() && (isTask || parsed.price != null)) {
                        // 区分左右：自己发的用type=9，别人发的用type=10
                        return if (item.isMine) TYPE_ACCOUNT_RIGHT else TYPE_ACCOUNT_LEFT
                    }
                }
            }
        }

        if (item.msgType == 0) {
            AppLogger.d("A1A4", "getItemViewType: id=${item.localId}, msgType=${item.msgType} -> TYPE_SYSTEM")
            return TYPE_SYSTEM
        }
        return when (item.msgType) {
            1 -> if (item.isMine) TYPE_TEXT_RIGHT else TYPE_TEXT_LEFT
            2 -> {
                // Both the path and the file name are lower-cased and tested against the suffix
                // lists in order: video, voice, document, image. The first list that matches wins,
                // and anything unmatched is shown as a file. "IMG.JPG" matches ".jpg". "a.mp4?x=1"
                // matches nothing through its path, so only the file name can make it a video.
                val path = item.mediaPath?.lowercase(Locale.getDefault()) ?: ""
                val name = item.fileName?.lowercase(Locale.getDefault()) ?: ""
                when {
                    // 视频消息
                    listOf(".mp4", ".mov", ".avi", ".mkv", ".3gp").any { path.endsWith(it) || name.endsWith(it) } ->
                        if (item.isMine) TYPE_VIDEO_LEFT else TYPE_VIDEO_RIGHT
                    // 语音消息
                    listOf(".m4a", ".mp3", ".aac", ".amr", ".wav", ".ogg").any { path.endsWith(it) || name.endsWith(it) } ->
                        if (item.isMine) TYPE_VOICE_LEFT else TYPE_VOICE_RIGHT
                    // 文件消息
                    listOf(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".csv", ".rtf", ".odt", ".zip", ".rar", ".7z").any { path.endsWith(it) || name.endsWith(it) } ->
                        if (item.isMine) TYPE_FILE_RIGHT else TYPE_FILE_LEFT
                    // 图片消息
                    listOf(".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic").any { path.endsWith(it) || name.endsWith(it) } ->
                        if (item.isMine) TYPE_IMAGE_LEFT else TYPE_IMAGE_RIGHT
                    // 其余按文件显示
                    else ->
                        if (item.isMine) TYPE_FILE_RIGHT else TYPE_FILE_LEFT
                }
            }
            // Group notices use the system row. The bind adds a "群公告" heading line above the
            // content.
            4 -> TYPE_SYSTEM
            // 聊天记录（合并转发）
            5 -> if (item.isMine) TYPE_CHAT_RECORD_RIGHT else TYPE_CHAT_RECORD_LEFT
            // msgType 8 always uses the voice layout, without looking at the file extension.
            8 -> if (item.isMine) TYPE_VOICE_LEFT else TYPE_VOICE_RIGHT
            else -> if (item.isMine) TYPE_TEXT_RIGHT else TYPE_TEXT_LEFT
        }
    }

    /**
     * Every holder gets this adapter so its listeners can call back into selection and avatar
     * handling. Video holders get true as the last argument, which the bind reads back as
     * holder.isVideo. Unknown types fall back to the text-left layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_SYSTEM -> {
                val view = inflater.inflate(R.layout.item_chat_system, parent, false)
                ChatSessionViewHolder(this, view)
            }
            TYPE_TEXT_RIGHT -> {
                val view = inflater.inflate(R.layout.item_chat_account_left, parent, false)
                ListItemHolder(this, view)
            }
            TYPE_TEXT_LEFT -> {
                val view = inflater.inflate(R.layout.item_chat_text_left, parent, false)
                ListItemHolder(this, view)
            }
            TYPE_IMAGE_LEFT -> {
                val view = inflater.inflate(R.layout.item_chat_image_left, parent, false)
                ChatMessageViewHolder(this, view, false)
            }
            TYPE_IMAGE_RIGHT -> {
                val view = inflater.inflate(R.layout.item_chat_image_right, parent, false)
                ChatMessageViewHolder(this, view, false)
            }
            TYPE_VIDEO_LEFT -> {
                val view = inflater.inflate(R.layout.item_chat_video_left, parent, false)
                ChatMessageViewHolder(this, view, true)
            }
            TYPE_VIDEO_RIGHT -> {
                val view = inflater.inflate(R.layout.item_chat_video_right, parent, false)
                ChatMessageViewHolder(this, view, true)
            }
            TYPE_VOICE_LEFT -> {
                val view = inflater.inflate(R.layout.item_chat_voice_left, parent, false)
                ChatFileViewHolder(this, view)
            }
            TYPE_VOICE_RIGHT -> {
                val view = inflater.inflate(R.layout.item_chat_voice_right, parent, false)
                ChatFileViewHolder(this, view)
            }
            TYPE_ACCOUNT_RIGHT -> {
                val view = inflater.inflate(R.layout.item_session_list2, parent, false)
                ChatSessionViewHolder2(this, view)
            }
            TYPE_ACCOUNT_LEFT -> {
                val view = inflater.inflate(R.layout.item_session_list2_other, parent, false)
                ChatSessionViewHolder2(this, view)
            }
            TYPE_FILE_RIGHT -> {
                val view = inflater.inflate(R.layout.item_chat_file_right, parent, false)
                FileViewHolder(this, view)
            }
            TYPE_FILE_LEFT -> {
                val view = inflater.inflate(R.layout.item_chat_file_left, parent, false)
                FileViewHolder(this, view)
            }
            TYPE_CHAT_RECORD_RIGHT -> {
                val view = inflater.inflate(R.layout.item_chat_message_record_right, parent, false)
                ChatRecordViewHolder(this, view)
            }
            TYPE_CHAT_RECORD_LEFT -> {
                val view = inflater.inflate(R.layout.item_chat_message_record_left, parent, false)
                ChatRecordViewHolder(this, view)
            }
            else -> {
                val view = inflater.inflate(R.layout.item_chat_text_left, parent, false)
                ListItemHolder(this, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = messages[position]
        // A time header shows on the first row, or when the gap to the previous message is at
        // least 300000 ms. Previous 10:00:00 and current 10:04:59 shows no header; current
        // 10:05:00 shows one.
        val showTime = position == 0 || messages.getOrNull(position) == null ||
                messages.getOrNull(position - 1) == null ||
                messages[position].createdAtMillis - messages[position - 1].createdAtMillis >= 5 * 60 * 1000
        
        when (holder) {
            is ChatSessionViewHolder -> {
                val adapter = holder.adapter
                // System rows show the time in the subtitle only when showTime allows it.
                holder.subtitleView?.let {
                    if (showTime) {
                        it.visibility = View.VISIBLE
                        it.text = adapter.formatTime(item.createdAtMillis)
                    } else {
                        it.visibility = View.GONE
                    }
                }
                // 撤回消息显示为"消息已撤回"
                val contentText = when {
                    item.isRevoked -> "消息已撤回"
                    item.msgType == 4 -> "群公告\n" + item.content
                    else -> item.content
                }
                AppLogger.d("A1A4", "SystemViewHolder bind: msgType=${item.msgType}, content='$contentText', isRevoked=${item.isRevoked}")

                holder.titleView?.let { view ->
                    val text = contentText ?: ""
                    // Spans are laid over the plain text in layers. Quoted fragments are coloured
                    // first, then the friend-verification action may be coloured again and made
                    // clickable.
                    val spannable = SpannableString(text)
                    val highlightColor = ContextCompat.getColor(holder.itemView.context, R.color.group_red)

                    // 1. Highlight any text within double quotes
                    Regex("[\"\"\\u201C\\u201D]([^\"\"\\u201C\\u201D]+)[\"\"\\u201C\\u201D]").findAll(text).forEach { matchResult ->
                        spannable.setSpan(
                            ForegroundColorSpan(highlightColor),
                            matchResult.range.first, matchResult.range.last + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    // 2. Handle friend verification system message
                    val isFriendVerifyMsg = item.systemAction == MessageTipType.SEND_FRIEND_VERIFY
                    
                    // Only the first occurrence of the action text becomes clickable, through
                    // VerifyRequestSpan plus the same colour. If the text is missing, no click
                    // span is added.
                    if (isFriendVerifyMsg) {
                        val clickActionText = "发送好友验证"
                        val clickStartIndex = text.indexOf(clickActionText)
                        if (clickStartIndex >= 0) {
                            val clickableSpan = VerifyRequestSpan(adapter, highlightColor)
                            spannable.setSpan(
                                clickableSpan,
                                clickStartIndex, clickStartIndex + clickActionText.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                ForegroundColorSpan(highlightColor),
                                clickStartIndex, clickStartIndex + clickActionText.length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }

                    AppLogger.d("A1A4", "SystemViewHolder spannable: '$spannable'")
                    view.text = spannable
                    // 3. Enable link movement method for ClickableSpans to work
                    view.movementMethod = LinkMovementMethod.getInstance()
                    // A transparent highlight colour stops the link movement method painting a
                    // press background over the tapped span.
                    view.setHighlightColor(ContextCompat.getColor(holder.itemView.context, R.color.transparent))
                }
            }
            is ListItemHolder -> {
            // 显示发送者名称
            val userName = item.sendUserName?.takeIf { it.isNotBlank() && selectable }
            // The sender name shows only when it is non-blank and the adapter is selectable. The
            // same rule repeats in every holder branch.
            holder.labelView?.apply {
                if (userName != null) {
                    visibility = View.VISIBLE
                    text = item.sendUserName
                } else {
                    visibility = View.GONE
                }
            }
            // Load avatar from item.avatarUrl
            holder.adapter.loadAvatar(holder.avatarView, item.avatarUrl)
            holder.avatarView.setOnClickListener(
                holder.adapter.avatarClickListener(holder, item)
            )
            // CRLF and bare CR are both turned into LF, so each line break renders once.
            val content = (item.content.orEmpty()).replace("\r\n", "\n").replace("\r", "\n")
            holder.nicknameView.text = content
            // 发送状态图标
            val checkView = holder.checkView
            val iconView = holder.iconView
            
            // Text rows format the time through DateUtils directly. Other rows go through
            // formatTime, which does the same.
            if (showTime) {
                holder.timeView.apply {
                    visibility = View.VISIBLE
                    text = DateUtils.formatChatTime(item.createdAtMillis)
                    setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary_light))
                }
            } else {
                holder.timeView.visibility = View.GONE
            }

            // holder.animator is made once per holder, on the first bind in the sending state, and
            // reused afterwards. It is started again whenever it is not running, because a
            // recycled holder may have had it cancelled in an earlier bind. The other states
            // cancel it and reset the rotation to 0 so a reused view is not left tilted.
            val animator = holder.animator
            val targetValue = checkView
            when (item.sendState) {
                // 发送中
                1 -> {
                    // 显示checkView，隐藏iconView，设置旋转动画
                    checkView?.visibility = View.VISIBLE
                    iconView?.visibility = View.GONE
                    if (targetValue != null) {
                        if (animator == null) {
                            holder.animator = ObjectAnimator.ofFloat(targetValue, "rotation", 0f, 360f).apply {
                                duration = 1000
                                repeatCount = ObjectAnimator.INFINITE
                                interpolator = LinearInterpolator()
                            }
                        }
                        // 确保动画开始播放（包括重新onBind的情况）
                        if (holder.animator?.isRunning != true) {
                            holder.animator?.start()
                        }
                    }
                }
                // 发送失败
                2 -> {
                    // 显示iconView，隐藏checkView，停止动画
                    checkView?.visibility = View.GONE
                    iconView?.visibility = View.VISIBLE
                    animator?.cancel()
                    targetValue?.rotation = 0f
                }
                else -> {
                    checkView?.visibility = View.GONE
                    iconView?.visibility = View.GONE
                    animator?.cancel()
                    targetValue?.rotation = 0f
                }
            }

            holder.statusView?.let {
                // The status hint is trimmed, and an empty or blank hint hides the view.
                val hint = item.statusHint?.trim().orEmpty()
                if (hint.isNotEmpty()) {
                    it.visibility = View.VISIBLE
                    it.text = hint
                } else {
                    it.visibility = View.GONE
                }
            }
            }
            is ChatMessageViewHolder -> {
            val adapter = holder.adapter
            // 时间显示
            if (showTime) {
                holder.timeText.visibility = View.VISIBLE
                holder.timeText.text = adapter.formatTime(item.createdAtMillis)
                holder.timeText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary_light))
            } else {
                holder.timeText.visibility = View.GONE
            }
            // 显示发送者名称
            val userName = item.sendUserName?.takeIf { it.isNotBlank() && selectable }
            holder.subText?.apply {
                if (userName != null) {
                    visibility = View.VISIBLE
                    text = item.sendUserName
                } else {
                    visibility = View.GONE
                }
            }
            // Load avatar first
            adapter.loadAvatar(holder.avatarView, item.avatarUrl)
            holder.avatarView.setOnClickListener(
                ChatItemMediaClickListener(adapter, holder, item, 0)
            )
            // isVideo comes from the holder's constructor. Only video rows show statusView. The
            // badge and file name start hidden and are shown again below for missing media or a
            // failed send.
            val isVideo = holder.isVideo
            holder.statusView?.visibility = if (isVideo) View.VISIBLE else View.GONE
            holder.badgeText.visibility = View.GONE
            holder.fileNameText?.visibility = View.GONE
            val imageView = holder.thumbnailView
            val mediaPath = item.mediaPath
            // There are three paths: no media path shows the placeholder with the badge, video
            // resolves its URL through OssUrlSigner, and images try a local file, then the cache,
            // then remote resolution.
            if (mediaPath.isNullOrBlank()) {
                // 无媒体地址：显示占位图
                holder.badgeText.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.bg_image_placeholder)
            } else if (isVideo) {
                // 视频：通过 OssUrlSigner 解析地址后交给回调加载
                val finalizeVideo = ViewVisibilityAction(holder, 0)
                if (mediaPath.isBlank()) {
                    imageView.setImageResource(R.drawable.bg_image_placeholder)
                    finalizeVideo.invoke()
                } else {
                    // The tag holds the media path last requested for this ImageView. The same
                    // path skips a new resolve, so rebinding the same row does not restart
                    // loading.
                    val currentTag = imageView.getTag(R.id.tag_image_url_hash) as? String
                    if (currentTag != mediaPath) {
                        imageView.setTag(R.id.tag_image_url_hash, mediaPath)
                        OssUrlSigner.resolveUrl(imageView.context, mediaPath) { resolvedUrl ->
                            ImagePostLambda(imageView, mediaPath, finalizeVideo, adapter, 0).invoke(resolvedUrl)
                        }
                    }
                }
            } else {
                val finalizeImage = ViewVisibilityAction(holder, 1)
                if (mediaPath.isBlank()) {
                    // No image - show placeholder
                    imageView.setImageResource(R.drawable.bg_image_placeholder)
                    finalizeImage.invoke()
                } else {
                    val currentTag = imageView.getTag(R.id.tag_image_url_hash) as? String
                    val isSameImage = currentTag == mediaPath
                    // Only when the path changes: the previous Glide request is cleared, the stale
                    // bitmap is removed, the new tag is recorded and the view is reset to a 200 dp
                    // square until the real size is known. At density 3 that square is 600 px.
                    if (!isSameImage) {
                        // Clear old image immediately to prevent showing wrong image
                        try {
                            Glide.with(imageView).clear(imageView)
                        } catch (_: Exception) {}
                        imageView.setImageDrawable(null)
                        imageView.setTag(R.id.tag_image_url_hash, mediaPath)
                        // Placeholder size is 200dp square
                        val displayMetrics = imageView.resources.displayMetrics
                        val density = displayMetrics.density
                        // Maximum size is 200dp, since we don't know image orientation before loading
                        val maxSizeDp = 200f
                        val maxSizePx = (maxSizeDp * density).toInt()
                        val layoutParams = imageView.layoutParams
                        layoutParams.width = maxSizePx
                        layoutParams.height = maxSizePx
                        imageView.layoutParams = layoutParams
                    }

                    // 先尝试当作本地文件处理（去掉 file:// 前缀）
                    val localFile = try {
                        when {
                            mediaPath.startsWith("file://") -> File(mediaPath.removePrefix("file://"))
                            mediaPath.startsWith("/") -> File(mediaPath)
                            mediaPath.contains(":\\") -> File(mediaPath) // Windows 本地路径
                            else -> null
                        }
                    } catch (_: Exception) { null }

                    // fitImageSize runs on every bind so the size follows the file's aspect ratio.
                    // The Glide load runs only when the path changed, leaving an image already
                    // shown in place.
                    if (localFile != null && localFile.exists()) {
                        // 是本地文件，直接加载
                        fitImageSize(imageView, localFile)
                        if (!isSameImage) {
                            Glide.with(imageView).load(localFile).error(R.drawable.bg_image_placeholder).dontAnimate().into(imageView)
                        }
                    } else {
                        // 不是本地文件，检查缓存
                        val cachedFile = ChatMediaCache.getCachedImageFileIfExists(imageView.context, mediaPath)
                        if (cachedFile != null) {
                            fitImageSize(imageView, cachedFile)
                            if (!isSameImage) {
                                Glide.with(imageView).load(cachedFile).error(R.drawable.bg_image_placeholder).dontAnimate().into(imageView)
                            }
                        } else {
                            // OSS 异步处理
                            OssUrlSigner.resolveUrl(imageView.context, mediaPath) { resolvedUrl ->
                                ImagePostLambda(imageView, mediaPath, finalizeImage, adapter, 0).invoke(resolvedUrl)
                            }
                        }
                    }
                }
            }
            // 发送状态
            val playIcon: View? = holder.playIcon
            val skeleton = holder.progressView
            // For media rows, playIcon rotates as the sending indicator. A failed send stops it,
            // shows the progress view and sets the badge to the failure text. Any other state
            // hides both and resets the rotation.
            when (item.sendState) {
                // 发送中
                1 -> {
                    // 显示playIcon，隐藏skeleton，设置旋转动画
                    if (playIcon != null) playIcon.visibility = View.VISIBLE
                    if (playIcon != null) {
                        if (holder.animator == null) {
                            holder.animator = ObjectAnimator.ofFloat(playIcon, "rotation", 0f, 360f).apply {
                                duration = 1000
                                repeatCount = ObjectAnimator.INFINITE
                                interpolator = LinearInterpolator()
                            }
                        }
                        // 确保动画开始播放（包括重新onBind的情况）
                        if (holder.animator?.isRunning != true) {
                            holder.animator?.start()
                        }
                    }
                    skeleton?.visibility = View.GONE
                }
                // 发送失败
                2 -> {
                    // 停止旋转，隐藏playIcon，显示失败状态
                    holder.animator?.cancel()
                    playIcon?.rotation = 0f
                    playIcon?.visibility = View.GONE
                    skeleton?.visibility = View.VISIBLE
                    // 显示失败badge
                    holder.badgeText.visibility = View.VISIBLE
                    holder.badgeText.text = "发送失败"
                }
                else -> {
                    holder.animator?.cancel()
                    playIcon?.rotation = 0f
                    playIcon?.visibility = View.GONE
                    skeleton?.visibility = View.GONE
                }
            }
            // 显示状态提示到durationText
            holder.durationText?.let {
                // The status hint is shown in the duration text view rather than a separate view.
                val hint = item.statusHint?.trim().orEmpty()
                if (hint.isNotEmpty()) {
                    it.visibility = View.VISIBLE
                    it.text = hint
                } else {
                    it.visibility = View.GONE
                }
            }
            // The last constructor argument distinguishes the avatar listener (0) from the
            // thumbnail listener (1).
            holder.thumbnailView.setOnClickListener(
                ChatItemMediaClickListener(adapter, holder, item, 1)
            )
            }
            is ChatFileViewHolder -> {
            // Voice rows: the views named title, subtitle, icon and size carry time, sender name,
            // avatar and duration, in that order.
            val adapter = holder.adapter
            // 保存消息ID和语音路径，供后续更新时查找对应条目
            val itemView = holder.itemView
            itemView.setTag(R.id.tag_message_local_id, item.localId)
            val mediaPath = item.mediaPath
            itemView.setTag(R.id.tag_voice_file_path, mediaPath)
            
            // 显示时间（与图片消息保持一致）
            if (showTime) {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = adapter.formatTime(item.createdAtMillis)
                holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary_light))
            } else {
                holder.titleView.visibility = View.GONE
            }
            // 显示发送者名称
            val userName = item.sendUserName?.takeIf { it.isNotBlank() && selectable }
            holder.subtitleView?.apply {
                if (userName != null) {
                    visibility = View.VISIBLE
                    text = item.sendUserName
                } else {
                    visibility = View.GONE
                }
            }
            // Load avatar first
            adapter.loadAvatar(holder.iconView, item.avatarUrl)
            holder.iconView.setOnClickListener(
                ChatItemClickListener(adapter, holder, item, 0)
            )
            // 时长格式化为 m:ss
            val actualDuration = item.durationSeconds.coerceAtLeast(0)
            val minutes = actualDuration / 60
            val seconds = actualDuration % 60
            holder.sizeView.text = String.format(Locale.getDefault(), "%d:%02d", minutes, seconds)
            
            // 设置进度条区域宽度（固定50dp）
            holder.progressArea?.let { area ->
                val density = holder.itemView.resources.displayMetrics.density
                
                val finalWidthDp = 50
                
                val layoutParams = area.layoutParams
                // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 50 dp
                // gives 137.5 + 0.5, which is 138 px.
                layoutParams?.width = (finalWidthDp * density + 0.5f).toInt()
                area.layoutParams = layoutParams
            }
            // 状态提示
            holder.nameView?.let {
                val hint = item.statusHint?.trim().orEmpty()
                if (hint.isNotEmpty()) {
                    it.visibility = View.VISIBLE
                    it.text = hint
                } else {
                    it.visibility = View.GONE
                }
            }
            // 重新测量布局以应用新宽度
            holder.progressArea?.requestLayout()
            // 别人发的未读语音显示红点
            val hasBadge = !item.isMine && item.voiceUnread == 1
            holder.checkBoxArea?.visibility = if (hasBadge) View.VISIBLE else View.GONE
            // 收起操作区宽度
            holder.actionArea?.let { actionArea ->
                holder.moreArea?.let { moreArea ->
                    val params = actionArea.layoutParams
                    if (params != null) {
                        params.width = 0
                        actionArea.layoutParams = params
                        actionArea.requestLayout()
                        moreArea.translationX = 0f
                    }
                }
            }
            // 设置发送状态图标旋转
            val statusIcon = holder.statusIcon
            val sendSuccessIcon = holder.arrowIcon
            val errorText = holder.tagView

            // The sending state spins statusIcon. The failure state shows arrowIcon instead, and
            // the remaining states hide both icons.
            when (item.sendState) {
                // 发送中
                1 -> {
                    statusIcon?.visibility = View.VISIBLE
                    sendSuccessIcon?.visibility = View.GONE
                    errorText.visibility = View.GONE
                    if (statusIcon != null) {
                        if (holder.animator == null) {
                            holder.animator = ObjectAnimator.ofFloat(statusIcon, "rotation", 0f, 360f).apply {
                                duration = 1000
                                repeatCount = ObjectAnimator.INFINITE
                                interpolator = LinearInterpolator()
                            }
                        }
                        // 确保动画开始播放（包括重新onBind的情况）
                        if (holder.animator?.isRunning != true) {
                            holder.animator?.start()
                        }
                    }
                }
                // 发送失败
                2 -> {
                    statusIcon?.visibility = View.GONE
                    sendSuccessIcon?.visibility = View.VISIBLE
                    errorText.visibility = View.GONE
                    holder.animator?.cancel()
                    statusIcon?.rotation = 0f
                }
                else -> {
                    statusIcon?.visibility = View.GONE
                    sendSuccessIcon?.visibility = View.GONE
                    // Show error text only when there is no audio path
                    errorText.visibility = if (mediaPath.isNullOrBlank()) View.VISIBLE else View.GONE
                    errorText.text = "!"
                    holder.animator?.cancel()
                    statusIcon?.rotation = 0f
                }
            }
            // 点击内容区域
            holder.contentContainer.setOnClickListener(
                ChatItemClickListener(adapter, holder, item, 1)
            )

            // 显示语音识别文字（如果有）
            holder.transcriptionView?.let {
                // The transcription is trimmed. A null or empty transcription hides the view.
                val transcription = item.voiceTranscription?.trim()
                
                if (!transcription.isNullOrEmpty()) {
                    it.visibility = View.VISIBLE
                    it.text = transcription
                } else {
                    it.visibility = View.GONE
                }
            }
            }
            is ChatSessionViewHolder2 -> {
                // 显示发送者名称
                val userName = item.sendUserName?.takeIf { it.isNotBlank() && selectable }
                holder.subtitleText?.apply {
                    if (userName != null) {
                        visibility = View.VISIBLE
                        text = item.sendUserName
                    } else {
                        visibility = View.GONE
                    }
                }
                // Load avatar first
                holder.adapter.loadAvatar(holder.avatarImage, item.avatarUrl)
                holder.avatarImage.setOnClickListener(
                    holder.adapter.avatarClickListener(holder, item)
                )
                // 解析派单/退单内容
                val parsed = parseProductInfo(item.content.orEmpty())
                val displayAccounts = parsed.accounts
                holder.messageText.text = parsed.title
                // Whole numbers are printed without a decimal part. Price 5 with 2 accounts gives
                // "单价5 数量2 总价10". Price 2.5 with 3 accounts gives "单价2.5 数量3 总价7.5". With no
                // price, only "数量N" is shown.
                holder.timeText.text = buildString {
                    val count = displayAccounts.size
                    val unitPriceVal = parsed.price
                    if (unitPriceVal != null) {
                        val total = unitPriceVal * count
                        val totalVal = if (total % 1.0 == 0.0) total.toInt().toString() else total.toString()
                        append("单价").append(if (unitPriceVal % 1.0 == 0.0) unitPriceVal.toInt().toString() else unitPriceVal.toString())
                        append(" 数量").append(count)
                        append(" 总价").append(totalVal)
                    } else {
                        append("数量").append(count)
                    }
                }
                // Accounts are listed one per line. With no accounts, the raw trimmed content is
                // shown instead.
                val displayText = if (displayAccounts.isNotEmpty()) displayAccounts.joinToString(separator = "\n") else parsed.raw
                holder.unreadText.text = displayText
                
                if (showTime) {
                    holder.badgeText.visibility = View.VISIBLE
                    holder.badgeText.text = DateUtils.formatChatTime(item.createdAtMillis)
                    holder.badgeText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary_light))
                } else {
                    holder.badgeText.visibility = View.GONE
                }
                // 处理发送状态旋转
                val muteIcon = holder.muteIcon
                val pinIcon = holder.pinIcon
                val animator = holder.animator
                val targetMute = muteIcon
                // Card rows use muteIcon as the sending spinner and pinIcon as the failure marker,
                // with the same animator lifecycle as the other rows.
                when (item.sendState) {
                    // 发送中
                    1 -> {
                        // 显示muteIcon，隐藏pinIcon，设置旋转动画
                        muteIcon?.visibility = View.VISIBLE
                        pinIcon?.visibility = View.GONE
                        if (targetMute != null) {
                            if (animator == null) {
                                holder.animator = ObjectAnimator.ofFloat(targetMute, "rotation", 0f, 360f).apply {
                                    duration = 1000
                                    repeatCount = ObjectAnimator.INFINITE
                                    interpolator = LinearInterpolator()
                                }
                            }
                            // 确保动画开始播放（包括重新onBind的情况）
                            if (holder.animator?.isRunning != true) {
                                holder.animator?.start()
                            }
                        }
                    }
                    // 发送失败
                    2 -> {
                        // 显示pinIcon，隐藏muteIcon，停止动画
                        muteIcon?.visibility = View.GONE
                        pinIcon?.visibility = View.VISIBLE
                        holder.animator?.cancel()
                        muteIcon?.rotation = 0f
                    }
                    else -> {
                        muteIcon?.visibility = View.GONE
                        pinIcon?.visibility = View.GONE
                        holder.animator?.cancel()
                        muteIcon?.rotation = 0f
                    }
                }
                // 状态提示
                holder.statusText?.let {
                    val hint = item.statusHint?.trim().orEmpty()
                    if (hint.isNotEmpty()) {
                        it.visibility = View.VISIBLE
                        it.text = hint
                    } else {
                        it.visibility = View.GONE
                    }
                }
            }
            is FileViewHolder -> {
                // File and chat record holders bind their own views and get only the message and
                // the showTime flag.
                holder.bind(item, showTime)
            }
            is ChatRecordViewHolder -> {
                holder.bind(item, showTime)
            }
        }
        // 多选框/勾选/长按支持
        val checkBox = holder.itemView.findViewById<CheckBox>(R.id.embeddedCheckBox)
        checkBox?.let {
            val showCheckBox = selectionMode && !item.isRevoked && item.msgType != 0 && item.msgType != 4
            it.visibility = if (showCheckBox) View.VISIBLE else View.GONE
            it.isChecked = selectedIds.contains(item.localId)
            it.setOnClickListener(ChatItemClickListener2(holder, this))
        }
        // 消息本身点击
        holder.itemView.setOnClickListener(ChatItemClickListener2(this, holder, 1))
        holder.itemView.setOnLongClickListener(null)
        // 长按菜单绑定到内容容器，依次查找候选视图
        var target = holder.itemView.findViewById<View?>(R.id.contentContainer)
            ?: holder.itemView.findViewById<View?>(R.id.messageContainer)
            ?: holder.itemView.findViewById<View?>(R.id.durationBadge)
            ?: holder.itemView.findViewById<View?>(R.id.orderIcon)
            ?: holder.itemView.findViewById<View?>(R.id.systemTip)
        // 都未找到时使用根视图
        if (target == null) target = holder.itemView
        // 内容容器单独设置点击
        if (target.id == R.id.contentContainer) {
            // Only the content container gets its own click listener, with mode 2, on top of the
            // root listener.
            target.setOnClickListener(ChatItemClickListener2(this, holder, 2))
        }
        // 绑定长按菜单
        target.setOnLongClickListener(ChatItemLongClickListener(holder, this, item, target))
        // 高亮应用
        if (position == highlightPosition) {
            val doFlash = pendingHighlight
            highlightPosition = -1
            pendingHighlight = false
            if (doFlash) {
                val flashTarget = holder.itemView.findViewById<TextView>(R.id.embeddedId)
                flashTarget?.let { v ->
                    if (v.visibility == View.VISIBLE) {
                        val original = v.background
                        // The corner radius is 4 dp and the stroke is half of it. At density 2
                        // that is 8 px corners with a 4 px stroke. The flash is applied only if
                        // the embeddedId view is visible.
                        val radius = (4 * v.resources.displayMetrics.density).toInt()
                        val flash = GradientDrawable().apply {
                            shape = GradientDrawable.RECTANGLE
                            cornerRadius = radius.toFloat()
                            setColor(0x40007AFF)
                            setStroke(radius / 2, 0xFF007AFF.toInt())
                        }
                        v.background = flash
                        // The runnable gets the flash drawable, the radius, the view and the
                        // original background, and runs after 1000 ms.
                        v.postDelayed(UiTaskRunnable(flash, radius, v, original), 1000)
                    }
                }
            } else {
                // Without a pending flash, the whole row is tinted and its original background is
                // put back after 500 ms.
                val root = holder.itemView
                val original = root.background
                root.setBackgroundColor(0x33007AFF)
                root.postDelayed({ root.background = original }, 500)
            }
        }
    }

    /**
     * Turning the mode on or off always clears the selection and reports 0. Every row is rebound
     * so checkboxes appear or disappear.
     */
    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        selectedIds.clear()
        listener.onMessageSelectionChanged(0)
        notifyDataSetChanged()
    }

    /**
     * Ids keep their selection order. Each is narrowed with toInt and kept only when the result is
     * positive.
     */
    fun getSelectedIds(): ArrayList<Int> {
        return selectedIds.mapNotNull { id -> id.toInt().takeIf { it > 0 } }.toCollection(arrayListOf())
    }

    /**
     * Out-of-range positions and rows that cannot be selected are ignored. Each toggle reports the
     * new count to the listener and rebinds only that row.
     */
    fun toggleSelection(position: Int) {
        val item = messages.getOrNull(position) ?: return
        // 跳过系统消息、群公告和撤回消息，它们不算作选中项
        if (item.isRevoked || item.msgType == 0 || item.msgType == 4) return
        
        val id = item.localId
        if (selectedIds.contains(id)) selectedIds.remove(id) else selectedIds.add(id)
        val count = selectedIds.size
        listener.onMessageSelectionChanged(count)
        notifyItemChanged(position)
    }

    fun formatTime(timeMillis: Long): String = DateUtils.formatChatTime(timeMillis)

    /**
     * An avatar tap toggles the row while selecting and opens the sender otherwise (the text,
     * account card and chat record rows' branches of app/click/ActionClickListener).
     */
    fun avatarClickListener(holder: RecyclerView.ViewHolder, item: UiChatMessage) = View.OnClickListener {
        if (selectionMode) {
            // bindingAdapterPosition is -1 when the holder is no longer bound to an adapter
            // position, and in that case the tap is dropped.
            val position = holder.bindingAdapterPosition
            if (position != -1) toggleSelection(position)
        } else {
            listener.onAvatarClicked(item)
        }
    }

    /**
     * Avatar loading goes through AvatarLoader, with the default avatar drawable as the fallback.
     */
    fun loadAvatar(imageView: ImageView, url: String?) {
        AvatarLoader.load(imageView.context, imageView, url, 12, R.drawable.ic_avatar_default)
    }

    // 按图片原始宽高比调整显示尺寸，长边 200dp，短边限制在 100dp~200dp
    fun fitImageSize(view: ImageView, file: File) {
        // inJustDecodeBounds reads only the image header, so no bitmap is allocated. An unreadable
        // file leaves the width and height non-positive, which leads to the square fallback. For a
        // 4000x1000 image at density 2: max 400 px and min 200 px, the short side is 400*1000/4000
        // = 100, raised to 200, so the view is 400x200.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, options)
        val outWidth = options.outWidth
        val outHeight = options.outHeight
        if (outWidth > 0 && outHeight > 0) {
            val density = view.resources.displayMetrics.density
            val minSize = (100f * density).toInt()
            val maxSize = (density * 200f).toInt()
            val (width, height) = if (outWidth >= outHeight) {
                maxSize to (maxSize.toFloat() * outHeight / outWidth).toInt().coerceIn(minSize, maxSize)
            } else {
                (maxSize.toFloat() * outWidth / outHeight).toInt().coerceIn(minSize, maxSize) to maxSize
            }
            val layoutParams = view.layoutParams
            // Returning early when the size already matches avoids setting the layout params again
            // and triggering an extra layout pass.
            if (layoutParams.width == width && layoutParams.height == height) {
                return
            }
            layoutParams.width = width
            layoutParams.height = height
            view.layoutParams = layoutParams
            return
        }
        // 无法读取尺寸时使用 200dp 方形
        val size = (view.resources.displayMetrics.density * 200f).toInt()
        val layoutParams = view.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        view.layoutParams = layoutParams
    }

    /**
     * The pipe form "派单|单价|账号" is tried first, and free text is read when that form does not
     * apply. With limit 3, any further pipes stay inside the account text. For example,
     * "派单|2.5|a\nb" gives type 派单, price 2.5 and accounts [a, b]. A non-numeric price becomes
     * null.
     */
    private fun parseProductInfo(rawContent: String): OrderSchedulingParsed {
        val content = rawContent.trim()
        // Primary format detection: 派单|单价|账号内容 or 退单|单价|账号内容
        if (content.contains("|") && (content.startsWith("派单") || content.startsWith("退单"))) {
            val parts = content.split("|", limit = 3)
            if (parts.size >= 3) {
                val type = parts[0].trim().ifBlank { "派单" }
                val price = parts[1].trim().toDoubleOrNull()
                val accountsText = parts[2]
                val accounts = splitItems(accountsText)
                return OrderSchedulingParsed(type, price, accounts, content)
            }
        }

        // 自由文本格式
        val isRevoked = content.startsWith("退单") || (content.contains("退单") && !content.contains(
            "派单"))
        val isOrder = content.startsWith("派单") || (content.contains("派单") && !isRevoked)
        // The title is 退单 when the text starts with it, or mentions it without 派单. In every other
        // case it is 派单.
        val title = if (isRevoked) "退单" else "派单"
        // Takes the first number after 单价 or 价格, with an optional ASCII or full-width colon.
        // "价格：3.5" gives 3.5.
        val priceRegex = Regex("(?:单价|价格)\\s*[:：]?\\s*([0-9]+(?:\\.[0-9]+)?)")
        val price = priceRegex.find(content)?.groupValues?.getOrNull(1)?.toDoubleOrNull()

        val accountsRegex = Regex("(派单账号|退单账号|账号)\\s*[:：]?")
        // Accounts are read from after the first account label. With no label, the whole content
        // is scanned, and tokens containing any keyword are dropped. For example, "派单 单价3 账号: a b"
        // gives price 3.0 and accounts [a, b].
        val accountsSectionRaw = accountsRegex.find(content)?.let { m ->
            content.substring(m.range.last + 1)
        } ?: content

        val accounts = splitItems(accountsSectionRaw).filterNot { it.length == 0 || it.contains(
            "派单") || it.contains("退单") || it.contains(
            "单价") || it.contains(
            "总价") || it.contains("数量") || it.contains("账号") }

        return OrderSchedulingParsed(title = title, price = price, accounts = accounts, raw = content)
    }

    /**
     * Lines are trimmed and blank lines dropped. Each line is then split on ASCII commas, or on
     * whitespace when it has no comma, so "a b,c" gives ["a b", "c"] and "a, b\nc d" gives [a, b,
     * c, d]. Empty text gives an empty list.
     */
    private fun splitItems(text: String): List<String> {
        // 按行切分，兼容多行输入/粘贴
        val normalized = text.replace("\r\n", "\n").replace("\r", "\n")
        val lines = normalized.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.size == 1) {
            // 单行时，兼容英文逗号或空白分隔
            val only = lines[0]
            return when {
                only.contains(",") -> only.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                only.contains(" ") -> only.split("\\s+".toRegex()).map { it.trim() }.filter { it.isNotEmpty() }
                else -> listOf(only)
            }
        }
        // 多行时，逐行内再兼容逗号或空白分隔
        val expanded = mutableListOf<String>()
        for (line in lines) {
            when {
                line.contains(",") -> expanded += line.split(",").map { it.trim() }.filter { it.isNotEmpty() }
                line.contains(" ") -> expanded += line.split("\\s+".toRegex()).map { it.trim() }.filter { it.isNotEmpty() }
                else -> expanded += line
            }
        }
        return expanded
    }
}
