/*
 * Pages a list of images and videos in which only the holder bound at selectedPosition is given a
 * video player. selectPosition releases the active holder's player and rebinds the old and new
 * positions. onBindViewHolder then asks the activity for a fresh player for an active video, while
 * images resolve their URL through OssUrlSigner. Holders are tracked in boundHolders from creation
 * until recycling.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import java.io.File

/** 媒体预览分页适配器 */
internal class MediaPreviewAdapter(
    private val activity: MediaPreviewActivity,
    private val items: ArrayList<PreviewMedia>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var currentHolder: MediaPreviewHolder? = null
    /**
     * NO_POSITION means nothing is selected yet, so the first selectPosition call always passes
     * the equality check.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
    val boundHolders = LinkedHashSet<MediaPreviewHolder>()

    fun selectPosition(position: Int) {
        // Reselecting the same position does nothing, so a playing video is not restarted.
        if (selectedPosition == position) return
        currentHolder?.release()
        currentHolder = null
        val oldPosition = selectedPosition
        selectedPosition = position
        // Out-of-range positions, including NO_POSITION, are skipped, and the rebind is left to
        // notifyItemChanged.
        if (oldPosition in items.indices) {
            notifyItemChanged(oldPosition)
        }
        if (position in items.indices) {
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = activity.layoutInflater.inflate(R.layout.item_media_preview, parent, false)
        return MediaPreviewHolder(this, view).also { boundHolders.add(it) }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MediaPreviewHolder
        val item = items[position]
        val isActive = position == selectedPosition
        // Released first because a rebound or reused holder may still own a player from its
        // previous position.
        vh.release()

        if (isActive) {
            currentHolder = vh
        }

        if (item.isVideo) {
            vh.thumbnail.visibility = View.GONE
            vh.playerView.visibility = View.VISIBLE
            if (isActive) {
                // Only the active video gets a player; inactive ones hide the loading bar and
                // detach any player from the view.
                vh.player = activity.prepareAndPlayVideoInto(vh.playerView, vh.loadingBar, item.path, item.fallback)
            } else {
                activity.setLoadingVisible(vh.loadingBar, false)
                vh.playerView.player = null
            }
        } else {
            vh.playerView.visibility = View.GONE
            vh.thumbnail.visibility = View.VISIBLE
            activity.setLoadingVisible(vh.loadingBar, true)
            val rawUrl = item.path
            val preferRaw = rawUrl.startsWith("http") ||
                rawUrl.startsWith("content://") || rawUrl.startsWith("file://") ||
                File(rawUrl).exists() ||
                item.fallback.isNullOrBlank()
            val targetUrl = if (preferRaw) rawUrl else item.fallback
            OssUrlSigner.resolveUrl(
                activity,
                targetUrl,
                callback = UiCallbackLambda(4, vh, activity)
            )
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val vh = holder as MediaPreviewHolder
        super.onViewRecycled(vh)
        vh.release()
        // Removal here pairs with the add at creation, so boundHolders holds only holders not yet
        // recycled.
        boundHolders.remove(vh)
    }
}
