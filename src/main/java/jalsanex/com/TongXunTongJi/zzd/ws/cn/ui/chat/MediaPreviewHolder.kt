/*
 * View holder for one preview page, holding the image view, the player view, a loading bar and the
 * ExoPlayer it may own.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

/** 媒体预览 ViewHolder：缩略图/播放器/加载状态 */
internal class MediaPreviewHolder(
    val adapter: MediaPreviewAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.ivMediaImage)
    val playerView: PlayerView = view.findViewById(R.id.pvMediaPlayer)
    val loadingBar: ProgressBar = view.findViewById(R.id.pbMediaLoading)

    var player: ExoPlayer? = null

    /**
     * 释放当前视频播放器资源
     */
    fun release() {
        // Stops before releasing, then drops the reference and detaches the view; with no player
        // only the view is cleared, so repeated calls leave it unchanged.
        player?.stop()
        player?.release()
        player = null
        playerView.player = null
    }
}
