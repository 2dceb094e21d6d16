/*
 * On playback completion, stops the MediaPlayer captured at construction. That is not necessarily
 * the player passed to onCompletion.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.media.MediaPlayer;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayer player;

    public MediaCompletionListener(MediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.player.stop();
    }
}
