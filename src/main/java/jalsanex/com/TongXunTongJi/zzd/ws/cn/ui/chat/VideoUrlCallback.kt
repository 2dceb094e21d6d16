/*
 * Receives the resolved video URL, possibly null, and posts a VideoPlayTask with it and the same
 * player, view, progress bar and cache flag to the activity's UI thread, so it can be invoked from
 * a background thread.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.widget.ProgressBar
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

class VideoUrlCallback(
    val activity: MediaPreviewActivity,
    val playerView: PlayerView,
    val player: ExoPlayer,
    val progressBar: ProgressBar,
    val useCache: Boolean,
) : Function1<String?, Unit> {
    override fun invoke(url: String?) {
        activity.runOnUiThread(
            VideoPlayTask(
                this.activity,
                this.playerView,
                this.player,
                this.progressBar,
                url,
                this.useCache
            )
        )
    }
}
