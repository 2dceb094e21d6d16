/*
 * On a media player error, reports a generic exception to the voice playback callback and then
 * stops the player the listener was built with.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.media.MediaPlayer;

public final class MediaPlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final VoicePlaybackCallback callback;
    public final MediaPlayer player;

    public MediaPlayerErrorListener(VoicePlaybackCallback callback, MediaPlayer player) {
        this.callback = callback;
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Exception e = new Exception("MediaPlayer error");
        callback.onPlaybackError(e);
        player.stop();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
