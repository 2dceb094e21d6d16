/*
 * Dispatches one of three callbacks, chosen by kind, with target and argument cast to a different
 * type in each branch, so a mismatched pairing throws ClassCastException. Kind 0 loads one avatar
 * URL into a GroupAvatarView cell through Glide. Kind 1 sends a chosen MessageAction to
 * ChatRoomActivity, with throttled voice-to-text requests. Any other kind posts a UiTaskRunnable
 * to a ChatViewHolder's item view.
 */
package chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatRoomActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.ChatViewHolder
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MemberItem
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.UiChatMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.UiTaskRunnable
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MessageAction
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.widget.GroupAvatarView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * The meaning of index depends on kind: the avatar cell position for 0, the message position for
 * 1, and a value handed to UiTaskRunnable otherwise.
 */
internal class ChatActionLambda(
    private val target: Any,
    private val argument: Any,
    private val index: Int,
    private val kind: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val url = p1 as String
                val view = target as GroupAvatarView
                val urls = argument as List<*>
                // Only load while the view still shows the same avatar list
                if (view.avatarUrls === urls) {
                    val avatarTarget = AvatarCellTarget(view, urls, index)
                    // The target is added to pendingTargets before the load starts, so it is
                    // already listed if Glide delivers the bitmap straight from its cache.
                    view.pendingTargets.add(avatarTarget)
                    Glide.with(view.context).asBitmap().load(url)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .transform(CenterCrop(), RoundedCorners(view.cellRadius.toInt()))
                        .into(avatarTarget)
                }
            }
            1 -> {
                val ordinal = (p1 as MessageAction).ordinal
                val message = argument as UiChatMessage
                val activity = target as ChatRoomActivity
                // This matches on the enum ordinal, so reordering the MessageAction constants
                // changes which action runs.
                when (ordinal) {
                    0 -> activity.copyMessage(message)
                    1 -> activity.deleteMessage(index, message)
                    2 -> activity.forwardMessages(listOf(message))
                    // An already transcribed message makes this a no-op, and a message whose
                    // sendState is 1 gets only a toast.
                    3 -> if (!message.isTranscribed) {
                        if (message.sendState == 1) {
                            ToastUtils.showText(activity, "\u53d1\u9001\u4e2d\uff0c\u7a0d\u540e\u518d\u8bd5")
                        } else {
                            val msgId = message.id.toInt()
                            // Ids that are zero or negative after the Int conversion are rejected
                            // before any throttle lookup.
                            if (msgId <= 0) {
                                ToastUtils.showText(activity, "\u6d88\u606fID\u65e0\u6548")
                            } else {
                                val now = System.currentTimeMillis()
                                // A missing map entry counts as 0, so elapsed equals the current
                                // time and a first request always passes.
                                val elapsed = now - (activity.voiceToTextThrottleMap[msgId] ?: 0L)
                                if (elapsed < activity.VOICE_TO_TEXT_THROTTLE_MS) {
                                    // The remaining milliseconds are truncated to whole seconds
                                    // plus one, so 2500 ms shows 3 and exactly 2000 ms also shows
                                    // 3.
                                    val waitSeconds = ((activity.VOICE_TO_TEXT_THROTTLE_MS - elapsed) / 1000.0).toInt() + 1
                                    ToastUtils.showText(
                                        activity,
                                        "\u64cd\u4f5c\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7" + waitSeconds + "\u79d2\u540e\u518d\u8bd5"
                                    )
                                    AppLogger.d("A1a1", "voiceToText throttled for msgId=$msgId, wait ${waitSeconds}s")
                                } else {
                                    // The timestamp is stored before the request, so taps inside
                                    // the window are throttled even while the request is still
                                    // running.
                                    activity.voiceToTextThrottleMap[msgId] = now
                                    ToastUtils.showText(activity, "\u6b63\u5728\u8f6c\u6587\u5b57...")
                                    activity.requestVoiceToTextWithRetry(msgId, 1)
                                }
                            }
                        }
                    }
                    4 -> activity.enterMultiSelectMode(index)
                    5 -> activity.recallMessage(index, message)
                }
            }
            else -> {
                val url = p1 as String
                val holder = target as ChatViewHolder
                // View.post defers the task to the UI thread's queue, so it runs after the current
                // work finishes.
                holder.itemView.post(UiTaskRunnable(holder, argument as MemberItem, url, index))
            }
        }
        // Each branch ends here and returns Unit.
        return Unit
    }
}
