/*
 * Runs one of several deferred UI actions, picked by type when run() executes. Each constructor
 * fills the five untyped slots arg1 to arg5 in a fixed layout, and run() casts them back in that
 * same layout, so a constructor and its branch must agree on which slot holds what. The image
 * branches first check the view's URL tag, and the voice branch redraws the stopped message's row
 * and clears the playback state. The remaining branches hand their slots to the complaint, mass
 * message and feedback screens.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.adapter.GroupingSelectionAdapter
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine.FeedbackActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatMediaCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class ChatTaskRunnable : Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 4 falls through to the feedback
     * branch.
     */
    val type: Int
    val arg1: Any?
    val arg2: Any?
    val arg3: Any?
    val arg4: Any?
    val arg5: Any?

    constructor(imageView: ImageView, picUrl: String, cachedFile: File?, activity: ForwardDetailActivity, requestKey: String?) {
        // Layout for branch 3: arg3 is the request key, which that branch loads as the URL, and
        // arg4 is the cached file.
        type = 3
        arg1 = imageView
        arg2 = picUrl
        arg4 = cachedFile
        arg5 = activity
        arg3 = requestKey
    }

    constructor(activity: ChatRoomActivity, message: UiChatMessage?, localId: Long?, path: String?, voiceLink: String?) {
        // Layout for branch 1: arg4 is the fallback local id, and arg5 is the message whose
        // localId takes precedence over it.
        type = 1
        arg1 = activity
        arg4 = localId
        arg2 = path
        arg3 = voiceLink
        arg5 = message
    }

    /**
     * Fits branches 0 and 4, both of which read arg5 as a RecyclerView adapter.
     */
    constructor(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?, adapter: RecyclerView.Adapter<*>?, type: Int) {
        this.type = type
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
        this.arg4 = arg4
        this.arg5 = adapter
    }

    /**
     * Fits branch 2 and the feedback branch, with arg1 as the shared counter; branch 2 reads arg4
     * as the list and arg5 as the activity, and the feedback branch reads them the other way
     * round.
     */
    constructor(counter: AtomicInteger, arg4: Any?, arg5: Any?, arg2: String?, arg3: String?, type: Int) {
        this.type = type
        this.arg1 = counter
        this.arg4 = arg4
        this.arg5 = arg5
        this.arg2 = arg2
        this.arg3 = arg3
    }

    override fun run() {
        when (type) {
            0 -> {
                val imageView = arg1 as ImageView
                val picUrl = arg2 as String
                // Does nothing if the view has since been tagged with another URL, so a recycled
                // row never shows a stale image.
                if (imageView.getTag(R.id.tag_image_url_hash) == picUrl) {
                    val onFallback = arg4 as ViewVisibilityAction
                    val resolvedUrl = arg3 as String?
                    if (!resolvedUrl.isNullOrBlank()) {
                        // Caches the image under picUrl from resolvedUrl, then posts an
                        // ImageLoadTask with the file back to the view's UI thread.
                        ChatMediaCache.ensureImageCached(
                            imageView.context,
                            picUrl,
                            resolvedUrl,
                            { file -> imageView.post(ImageLoadTask(imageView, picUrl, file, arg5 as ChatMessageAdapter, resolvedUrl, onFallback)) }
                        )
                    } else {
                        // Without a resolved URL, the placeholder is shown and the fallback action
                        // runs.
                        imageView.setImageResource(R.drawable.ic_image_placeholder)
                        onFallback.invoke()
                    }
                }
            }
            1 -> {
                val activity = arg1 as ChatRoomActivity
                var targetLocalId = arg4 as Long?
                val voiceUrl = arg2 as String?
                val voiceLink = arg3 as String?
                activity.resetVoiceProgressUI(targetLocalId, voiceUrl, voiceLink, false)
                // The message's localId wins over the passed id; if both are missing, the id of
                // the currently playing voice is used.
                val message = arg5 as UiChatMessage?
                if (message != null) {
                    targetLocalId = message.localId
                } else if (targetLocalId == null) {
                    // 回退到当前正在播放的语音
                    targetLocalId = activity.playingVoiceLocalId
                }
                // Ids of zero or less count as absent.
                if (targetLocalId != null && targetLocalId > 0L) {
                    val msgList = activity.items
                    var idx = -1
                    // Linear search for the row to redraw; the first match wins.
                    for (i in msgList.indices) {
                        if (msgList[i].localId == targetLocalId) {
                            idx = i
                            break
                        }
                    }
                    if (idx >= 0) {
                        AppLogger.d("A1a1", "playVoice onStop 刷新UI: idx=$idx, message_id=$targetLocalId")
                        activity.adapter.notifyItemChanged(idx)
                    } else {
                        AppLogger.d("A1a1", "playVoice onStop 未找到消息: targetLocalId=$targetLocalId")
                    }
                } else {
                    AppLogger.d("A1a1", "playVoice onStop 无有效localId")
                }
                // Clears playback state only while it still points at this voice, so a stop
                // callback for an older clip leaves a newer clip's state alone.
                if (activity.playingVoicePath == voiceUrl) {
                    activity.playingVoicePath = null
                    activity.playingVoiceLocalId = null
                }
            }
            2 -> ComplaintFormActivity.onImageUploaded(
                arg1 as AtomicInteger,
                arg4 as List<*>?,
                arg5 as ComplaintFormActivity,
                arg2 as String?,
                arg3 as String?
            )
            3 -> {
                val imageView = arg1 as ImageView
                val picUrl = arg2 as String
                if (imageView.getTag(R.id.tag_image_url_hash) == picUrl) {
                    // A cached file counts only if it exists and is non-empty; the view is then
                    // sized from it and loaded locally.
                    val cachedFile = arg4 as File?
                    if (cachedFile != null && cachedFile.exists() && cachedFile.length() > 0L) {
                        (arg5 as ForwardDetailActivity).applyMediaSizeFromFile(imageView, cachedFile)
                        Glide.with(imageView)
                            .load(cachedFile)
                            .placeholder(R.drawable.ic_image_placeholder)
                            .centerCrop()
                            .into(imageView)
                    } else {
                        // Otherwise loads arg3, with picUrl mixed into Glide's cache key through
                        // the signature.
                        Glide.with(imageView)
                            .load(arg3 as String?)
                            .signature(ObjectKey(picUrl))
                            .centerCrop()
                            .placeholder(R.drawable.ic_image_placeholder)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView)
                    }
                }
            }
            // The filter text is the EditText's current content, or null when no EditText was
            // given.
            4 -> MassMessageActivity.renderGroupingList(
                arg1 as MutableList<GroupGrouping>,
                arg2 as List<GroupGrouping>,
                arg5 as GroupingSelectionAdapter,
                (arg3 as EditText?)?.text?.toString()
            )
            else -> (arg4 as FeedbackActivity).checkUploadCompletion(
                (arg1 as AtomicInteger).get(),
                arg1,
                AtomicInteger(0),
                (arg5 as List<*>?).orEmpty().map { it.toString() }.toMutableList(),
                arg2 as String? ?: "",
                arg3 as String? ?: ""
            )
        }
    }
}
