/*
 * Bridges a Media3 player's callbacks to the media preview screen. It holds the activity plus the
 * progress bar and player view so that each callback can hand them to a runnable that updates
 * them.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

/**
 * Both player state changes and errors are posted through runOnUiThread before the progress bar or
 * player view is touched.
 */
public final class MediaPlayerListener implements Player.Listener {
    public final MediaPreviewActivity activity;
    public final ProgressBar progressBar;
    public final PlayerView playerView;

    public MediaPlayerListener(MediaPreviewActivity mediaPreviewActivity, ProgressBar progressBar, PlayerView playerView) {
        this.activity = mediaPreviewActivity;
        this.progressBar = progressBar;
        this.playerView = playerView;
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlaybackStateChanged(int i) {
        // The raw playback state int, such as Player.STATE_READY, is passed unchanged along with
        // both views.
        this.activity.runOnUiThread(new UiTaskRunnable(i, this.activity, this.progressBar, this.playerView));
    }

    @Override // androidx.media3.common.Player.Listener
    public final void onPlayerError(PlaybackException playbackException) {
        Activity activity = this.activity;
        // Errors pass the constant 10 and only the progress bar, not the player view. The
        // PlaybackException itself goes no further than the log-free callback.
        activity.runOnUiThread(new UiCallbackRunnable(10, activity, this.progressBar));
    }
}
