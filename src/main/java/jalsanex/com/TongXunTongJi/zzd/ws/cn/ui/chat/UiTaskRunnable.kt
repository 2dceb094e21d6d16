package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import androidx.core.animation.doOnEnd
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Mode selects the task, and intArg, target, view and extra mean different things for each
 * constructor.
 */
class UiTaskRunnable private constructor(
    private val mode: Int,
    private val intArg: Int,
    private val target: Any?,
    private val view: Any?,
    private val extra: Any?
) : Runnable {

    /**
     * Offset is stored in intArg and bgDrawable in extra.
     */
    constructor(
        borderColor: GradientDrawable,
        offset: Int,
        v: TextView,
        bgDrawable: Drawable
    ) : this(0, offset, borderColor, v, bgDrawable)

    constructor(
        holder: ChatViewHolder,
        item: MemberItem,
        rawAvatarUrl: String,
        itemWidthPx: Int
    ) : this(1, itemWidthPx, holder, item, rawAvatarUrl)

    constructor(state: Int, activity: MediaPreviewActivity, pb: ProgressBar, playerView: PlayerView) : this(2, state, activity, pb, playerView)

    @UnstableApi
    override fun run() {
        when (mode) {
            0 -> {
                // Animates from 255 down to 0 over 1.2 s, with intArg passed on to
                // StrokePulseListener.
                val animator = ValueAnimator.ofInt(255, 0).apply {
                    duration = 1200
                    addUpdateListener(StrokePulseListener(target as GradientDrawable, intArg))
                }
                animator.doOnEnd { (view as TextView).background = extra as Drawable }
                animator.start()
            }

            1 -> {
                val h = target as ChatViewHolder
                val item = view as MemberItem

                // Only load if the view still shows the same avatar
                if (h.imageView.getTag(R.id.tag_avatar) == item.avatarUrl) {
                    // Extra holds the URL to load here, and intArg holds itemWidthPx.
                    Glide.with(h.itemView.context)
                        .load(extra as String)
                        .placeholder(R.drawable.no_avatar_urgent)
                        .error(R.drawable.no_avatar_urgent)
                        .transform(RoundedCorners(intArg))
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(h.imageView)
                }
            }

            else -> {
                val status = intArg
                val activity = target as MediaPreviewActivity
                val pb = view as ProgressBar

                // Status 2 shows the loading indicator, 3 hides it along with the player controls,
                // and 4 only hides it. Other values do nothing.
                when (status) {
                    2 -> activity.setLoadingVisible(pb,true)
                    3 -> {
                        activity.setLoadingVisible(pb,false)
                        (extra as PlayerView).hideController()
                    }
                    4 -> {
                        activity.setLoadingVisible(pb,false)
                    }
                }
            }
        }
    }
}
