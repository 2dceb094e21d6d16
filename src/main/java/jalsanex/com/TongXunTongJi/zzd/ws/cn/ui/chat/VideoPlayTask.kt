/*
 * Runnable run on the UI thread that starts a resolved video URL playing in the preview screen's
 * ExoPlayer, or releases that player when playback can't go ahead.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.net.Uri
import android.widget.ProgressBar
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

class VideoPlayTask(
    val activity: MediaPreviewActivity,
    val playerView: PlayerView,
    val player: ExoPlayer,
    val progressBar: ProgressBar,
    val url: String?,
    val useCache: Boolean,
) : Runnable {
    override fun run() {
        // If the activity is no longer active or the view now holds another player, this player is
        // stale: hide loading, release it and detach it.
        if (!activity.isActivityActive || playerView.player !== player) {
            activity.setLoadingVisible(progressBar, false)
            player.release()
            playerView.player = null
            return
        }
        if (url.isNullOrBlank()) {
            activity.setLoadingVisible(progressBar, false)
            ToastUtils.showText(activity, "视频地址解析失败")
            player.release()
            playerView.player = null
            return
        }

        val mediaItem = MediaItem.fromUri(Uri.parse(url))
        // useCache is passed to the activity, which builds the data source, and the stream is
        // played as a single progressive file.
        val dataSourceFactory = activity.buildDataSourceFactory(url, useCache)
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        player.setMediaSource(mediaSource)
        player.prepare()
        player.playWhenReady = true
    }
}
