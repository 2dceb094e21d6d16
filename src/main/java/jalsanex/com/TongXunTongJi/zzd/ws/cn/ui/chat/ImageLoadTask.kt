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

/**
 * Mode 0 fills publisher info for a group notice. Mode 1 loads a chat image. The untyped fields
 * are cast back per mode, so each constructor fixes what they hold.
 */
internal class ImageLoadTask : Runnable{
    private val mode: Int
    private val imageView: ImageView
    private val field_string: Any?
    private val field1_file: Any?
    private val field2_progressbar: Any?
    private val field3_tvProgressText: Any?
    private val field4_tvPublishDate: Any?

    constructor(field: ImageView, tagKey: String, field1: File?, field2: ChatMessageAdapter,
                field3: String, field4: ViewVisibilityAction) {
        mode = 1
        imageView = field
        field_string = tagKey
        field1_file = field1
        field2_progressbar = field2
        field3_tvProgressText = field3
        field4_tvPublishDate = field4
    }

    constructor(field: GroupNoticeData, field1: LinearLayout, field2: TextView, field3: TextView,
                field4: Activity, field5: ImageView) {
        mode = 0
        imageView = field5
        field_string = field
        field1_file = field1
        field2_progressbar = field2
        field3_tvProgressText = field3
        field4_tvPublishDate = field4
    }

    override fun run() {
        when(mode){
            0->{
                AnnouncementPublisherCallback.updatePublisherInfo(field_string as GroupNoticeData,
                    field1_file as LinearLayout,field2_progressbar as TextView,field3_tvProgressText as TextView,
                    field4_tvPublishDate as Activity,imageView)

            }
            else -> {
                val currentTag = imageView.getTag(R.id.tag_image_url_hash)
                val tagKey = field_string as String
                // Skips the load when the view's tag no longer equals tagKey, meaning the view now
                // belongs to a different image.
                if (currentTag == tagKey) {
                    // The local file is used only if it exists and is non-empty. A missing or
                    // zero-length file falls through to the remote URL.
                    val file = field1_file as File?
                    if (file != null && file.exists() && file.length() > 0L) {
                        (field2_progressbar as ChatMessageAdapter).fitImageSize(imageView, file)
                        Glide.with(imageView)
                            .load(file)
                            .placeholder(R.drawable.ic_550_ic_img_group_m)
                            .dontAnimate()
                            .into(imageView)
                    } else {
                        val mountRetryActivity = field4_tvPublishDate as ViewVisibilityAction
                        // The remote load is keyed by tagKey through ObjectKey, and only the
                        // decoded resource is cached on disk.
                        Glide.with(imageView)
                            .load(field3_tvProgressText as String)
                            .signature(ObjectKey(tagKey))
                            .dontAnimate()
                            .placeholder(R.drawable.ic_550_ic_img_group_m)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .listener(VisibilityRequestListener(mountRetryActivity, 0))
                            .into(imageView)
                        // mountRetryActivity is invoked right after the request is started, not
                        // when it completes.
                        mountRetryActivity.invoke()
                    }
                }
            }
        }
    }
}
