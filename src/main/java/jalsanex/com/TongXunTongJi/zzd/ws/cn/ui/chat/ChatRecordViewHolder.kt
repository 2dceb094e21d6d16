/*
 * Binds one merged chat-record message into a card row. It parses the message JSON into a title, a
 * record count and up to four preview lines, then fills views that were looked up once in the
 * constructor. Clicks either toggle selection through the owning ChatMessageAdapter or open
 * ForwardDetailActivity. sendState drives a spinning loading icon or an error icon, and the
 * animator is kept on the holder so a recycled row can reuse or stop it. Every branch of bind sets
 * the visibility of each view it touches, so calling bind on reuse clears the previous row's
 * state.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.DateUtils
import android.content.Intent
import com.google.gson.JsonParser

/**
 * chatAdapter supplies selection mode, selectable, avatar loading and the avatar click listener
 * that bind relies on.
 */
class ChatRecordViewHolder(
    val chatAdapter: ChatMessageAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val timeView: TextView = itemView.findViewById(R.id.tv_time)
    /**
     * The nullable views are only used through safe calls, so binding still works when the
     * inflated layout lacks those ids.
     */
    val titleView: TextView? = itemView.findViewById(R.id.tv_name_title)
    val avatarView: ImageView = itemView.findViewById(R.id.iv_avatar)
    val summaryView: TextView = itemView.findViewById(R.id.tv_title)
    /**
     * There are exactly four preview lines, matching the cap of four previews in bind.
     */
    val lineViews: Array<TextView> = arrayOf(
        itemView.findViewById(R.id.tv_line1),
        itemView.findViewById(R.id.tv_line2),
        itemView.findViewById(R.id.tv_line3),
        itemView.findViewById(R.id.tv_line4)
    )
    val moreView: TextView = itemView.findViewById(R.id.tv_more)
    val itemContainer: View = itemView.findViewById(R.id.fl_content)
    // 发送状态(进度/失败)视图
    val loadingIcon: ImageView? = itemView.findViewById<ImageView?>(R.id.iv_loading)
    val errorIcon: ImageView? = itemView.findViewById<ImageView?>(R.id.iv_error)
    // 备注后缀视图
    val remarkView: TextView? = itemView.findViewById<TextView?>(R.id.tv_remark)

    // 持有旋转动画以便复用时取消
    var rotateAnimator: ObjectAnimator? = null

    fun bind(message: UiChatMessage, showTimestamp: Boolean) {
        // 发送者名称
        val senderName = message.sendUserName
        // The sender name shows only when it is non-blank and the adapter is selectable. For
        // example, a name of "  " hides the title.
        if (!senderName.isNullOrBlank() && chatAdapter.selectable) {
            titleView?.visibility = View.VISIBLE
            titleView?.text = message.sendUserName
        } else {
            titleView?.visibility = View.GONE
        }

        // 头像
        chatAdapter.loadAvatar(avatarView, message.avatarUrl)
        // The listener is rebuilt on every bind so it refers to the message currently shown, not
        // one from an earlier use of this holder.
        avatarView.setOnClickListener(chatAdapter.avatarClickListener(this, message))

        // 解析合并聊天记录内容：外层 JSON 的 content 字段是记录数组的 JSON 字符串
        val parsed = try {
            // Any failure goes to the catch: content that is not a JSON object, an inner content
            // that is not a string, or a record that is not an object. The row then shows the
            // default title, zero records and no preview lines.
            val root = JsonParser.parseString(message.content).asJsonObject
            val title = root.get("title")?.asString ?: "聊天记录"
            val recordsJson = root.get("content")?.asString
            // A missing inner content parses as "[]", which gives totalCount 0 and no previews.
            val records = JsonParser.parseString(recordsJson ?: "[]").asJsonArray
            val previews = ArrayList<String>()
            val totalCount = records.size()
            // totalCount counts every record, but only the first four become previews. For
            // example, 7 records give 4 lines and "查看7条聊天记录".
            for (index in 0 until minOf(totalCount, 4)) {
                val record = records.get(index).asJsonObject
                // A missing name or text becomes an empty string. For example, a record with only
                // content "hi" shows as ": hi".
                val name = record.get("name")?.asString ?: ""
                val text = record.get("content")?.asString ?: ""
                previews.add("$name: $text")
            }
            ForwardParsed(totalCount, title, previews)
        } catch (e: Exception) {
            ForwardParsed(0, "聊天记录", emptyList())
        }

        // 显示标题
        summaryView.text = parsed.title

        // 显示预览行（最多 4 行）
        for (i in lineViews.indices) {
            // Lines beyond the preview count are hidden, so text from the row this holder showed
            // before never stays visible.
            if (i < parsed.previews.size) {
                lineViews[i].visibility = View.VISIBLE
                lineViews[i].text = parsed.previews[i]
            } else {
                lineViews[i].visibility = View.GONE
            }
        }

        // 显示底部"查看N条聊天记录"
        moreView.text = "查看${parsed.totalCount}条聊天记录"

        // 点击进入详情页 / 选择模式时切换选中
        itemContainer.setOnClickListener {
            // While selecting, a tap toggles the row; otherwise the record opens in ForwardDetailActivity.
            if (chatAdapter.selectionMode) {
                // This uses the same NO_POSITION guard as ChatClickHandler, so a row that is being
                // removed ignores taps.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) chatAdapter.toggleSelection(position)
            } else {
                // The full raw content is sent along, not the four previews, so the detail page
                // receives every record.
                itemView.context.startActivity(
                    Intent(itemView.context, ForwardDetailActivity::class.java)
                        .putExtra("title", parsed.title)
                        .putExtra("content_json", message.content)
                )
            }
        }

        timeView.apply {
            // The caller decides showTimestamp; when it is false, the time view is removed from
            // the layout entirely.
            if (showTimestamp) {
                visibility = View.VISIBLE
                text = DateUtils.formatChatTime(message.createdAtMillis)
                setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_text))
            } else visibility = View.GONE
        }

        // sendState -> loading/error 图标显示 + 旋转动画（1: 发送中，2: 失败）
        val loadingView = loadingIcon
        val errorView = errorIcon
        when (message.sendState) {
            1 -> {
                loadingView?.visibility = View.VISIBLE
                errorView?.visibility = View.GONE
                if (loadingView != null) {
                    // The animator is created once per holder, bound to this holder's loading
                    // icon, and reused on later binds.
                    if (rotateAnimator == null) {
                        rotateAnimator = ObjectAnimator
                            .ofFloat(loadingView, "rotation", 0f, 360f)
                            .apply {
                                duration = 1000L
                                repeatCount = ObjectAnimator.INFINITE
                                interpolator = LinearInterpolator()
                            }
                    }
                    // Starting only when not already running means rebinding a row that is still
                    // sending does not restart the spin from 0°.
                    if (rotateAnimator?.isRunning != true) rotateAnimator?.start()
                }
            }
            2 -> {
                loadingView?.visibility = View.GONE
                errorView?.visibility = View.VISIBLE
                // The animator is cancelled and the rotation reset to 0, so the icon is not left
                // tilted when it shows again later.
                rotateAnimator?.cancel()
                loadingView?.rotation = 0f
            }
            else -> {
                // Any state other than 1 or 2 hides both icons and stops the spin.
                loadingView?.visibility = View.GONE
                errorView?.visibility = View.GONE
                rotateAnimator?.cancel()
                loadingView?.rotation = 0f
            }
        }

        // 备注文本：有内容时显示
        val remarkText = message.statusHint?.trim().orEmpty()
        // A null or whitespace-only statusHint trims to empty and hides the remark.
        remarkView?.apply {
            if (remarkText.isEmpty()) { visibility = View.GONE }
            else { visibility = View.VISIBLE; text = remarkText }
        }
    }
}
