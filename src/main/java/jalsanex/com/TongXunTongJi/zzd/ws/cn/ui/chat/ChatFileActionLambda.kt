package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.widget.ImageView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ChatMediaCache
import kotlin.jvm.internal.Lambda

/**
 * Callback lambda shared by several screens, selected by [kind]:
 * 0. receives a signed URL (or null, then [path] is used) and runs ChatHistoryFileRunnable on the UI thread
 * 1. receives an option index: 0 previews the file, 1 saves it
 * 2 and others: receives a signed URL and posts an image update to the target view
 */
class ChatFileActionLambda : Lambda<Unit>, Function1<Any?, Unit> {
    @JvmField
    val kind: Int

    @JvmField
    val payload: Any?

    @JvmField
    val path: String?

    @JvmField
    val host: Any?

    /** kind=2 or other: payload holds the target view, host the object that receives the image */
    constructor(view: ImageView, path: String?, host: Any?, kind: Int) : super(1) {
        this.kind = kind
        this.payload = view
        this.path = path
        this.host = host
    }

    /** kind=1: payload holds the LocalMessage, path is passed on to previewFile()/saveFile() */
    constructor(host: ChatHistoryFileActivity, msg: LocalMessage, path: String?) : super(1) {
        this.kind = 1
        this.host = host
        this.payload = msg
        this.path = path
    }

    /** kind=0: path holds the fallback URL, payload a string passed on to ChatHistoryFileRunnable */
    constructor(host: ChatHistoryFileActivity, fallback: String?, id: String?) : super(1) {
        this.kind = 0
        this.path = fallback
        this.host = host
        this.payload = id
    }

    /**
     * Each branch casts host, payload and the argument to the types its matching constructor
     * stored. Building with the ImageView constructor and kind 0 or 1 therefore throws
     * ClassCastException here.
     */
    override operator fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                // arg is the signed URL, or null on failure
                val signedUrl = (obj as String?) ?: path
                val activity = host as ChatHistoryFileActivity
                // runOnUiThread runs the runnable at once when already on the UI thread, and
                // otherwise queues it there.
                activity.runOnUiThread(
                    ChatHistoryFileRunnable(activity, signedUrl, payload as String)
                )
            }
            1 -> {
                // arg is the chosen option index
                val i = (obj as Number).toInt()
                val msg = payload as LocalMessage
                val activity = host as ChatHistoryFileActivity
                if (i == 0) activity.previewFile(msg, path!!)
                else if (i == 1) activity.saveFile(msg, path!!)
            }
            2 -> {
                // Unlike kind 0, a null URL is passed on as is and is not replaced by path.
                val signedUrl = obj as String?
                val view = payload as ImageView
                // The chat list's image: loaded once the view still shows this path.
                view.post {
                    if (view.getTag(R.id.tag_image_url_hash) == path && !signedUrl.isNullOrBlank()) {
                        com.bumptech.glide.Glide.with(view).load(signedUrl).into(view)
                    }
                }
            }
            else -> {
                val signedUrl = obj as String?
                val activity = host as ForwardDetailActivity
                val view = payload as ImageView
                view.post {
                    // A view rebound to another image meanwhile is left alone. The signed URL is
                    // cached to a file first, and ImagePostLambda then loads that file.
                    if (view.getTag(R.id.tag_image_url_hash) == path) {
                        if (!signedUrl.isNullOrBlank()) {
                            ChatMediaCache.ensureImageCached(view.context, path!!, signedUrl, ImagePostLambda(view, path, activity, signedUrl, 1))
                        } else {
                            view.setImageResource(R.drawable.ic_image_placeholder)
                        }
                    }
                }
            }
        }
    }
}
