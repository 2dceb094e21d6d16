/*
 * Defers one of two view updates until run. Built from a group notice and its publisher views
 * (mode 0), it passes them to AnnouncementPublisherCallback.updatePublisherInfo. Built from an
 * image view, tag key, optional file, adapter, URL and start action (mode 1), it loads a chat
 * image. The shared untyped fields are cast back per mode, so a value of the wrong type throws
 * ClassCastException. In mode 1 the view's tag must still equal the key, and a usable local file
 * is preferred over the URL.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupNoticeData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import java.io.File

internal class ImageLoadTask : Runnable{
    private val mode: Int
    private val imageView: ImageView
    private val keyOrNotice: Any?
    private val fileOrRow: Any?
    private val adapterOrNameView: Any?
    private val urlOrTimeView: Any?
    private val onStartedOrActivity: Any?

    constructor(imageView: ImageView, tagKey: String, file: File?, adapter: ChatMessageAdapter,
                url: String, onStarted: ViewVisibilityAction) {
        mode = 1
        this.imageView = imageView
        keyOrNotice = tagKey
        fileOrRow = file
        adapterOrNameView = adapter
        urlOrTimeView = url
        onStartedOrActivity = onStarted
    }

    constructor(notice: GroupNoticeData, publisherRow: LinearLayout, nameView: TextView, timeView: TextView,
                activity: Activity, avatarView: ImageView) {
        mode = 0
        imageView = avatarView
        keyOrNotice = notice
        fileOrRow = publisherRow
        adapterOrNameView = nameView
        urlOrTimeView = timeView
        onStartedOrActivity = activity
    }

    /**
     * Glide's into must run on the main thread, so run is meant to execute there.
     */
    override fun run() {
        when(mode){
            0->{
                AnnouncementPublisherCallback.updatePublisherInfo(keyOrNotice as GroupNoticeData,
                    fileOrRow as LinearLayout,adapterOrNameView as TextView,urlOrTimeView as TextView,
                    onStartedOrActivity as Activity,imageView)

            }
            else -> {
                val currentTag = imageView.getTag(R.id.tag_image_url_hash)
                val tagKey = keyOrNotice as String
                // If the view's tag no longer equals the key, the view is left untouched and the
                // load is skipped.
                if (currentTag == tagKey) {
                    // A local file is used only if it exists and is non-empty; fitImageSize sizes
                    // the view before Glide loads the file.
                    val file = fileOrRow as File?
                    if (file != null && file.exists() && file.length() > 0L) {
                        (adapterOrNameView as ChatMessageAdapter).fitImageSize(imageView, file)
                        Glide.with(imageView)
                            .load(file)
                            .placeholder(R.drawable.ic_550_ic_img_group_m)
                            .dontAnimate()
                            .into(imageView)
                    } else {
                        val onStarted = onStartedOrActivity as ViewVisibilityAction
                        // The signature adds tagKey to the cache key. DiskCacheStrategy.RESOURCE
                        // stores only the decoded result on disk, not the downloaded data.
                        Glide.with(imageView)
                            .load(urlOrTimeView as String)
                            .signature(ObjectKey(tagKey))
                            .dontAnimate()
                            .placeholder(R.drawable.ic_550_ic_img_group_m)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .listener(VisibilityRequestListener(onStarted, 0))
                            .into(imageView)
                        // onStarted is invoked right after the request is started, not
                        // when it completes.
                        onStarted.invoke()
                    }
                }
            }
        }
    }
}
