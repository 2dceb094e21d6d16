/*
 * Starts voice playback once the MediaPlayer is prepared, then tells the callback that playback
 * began and posts the VoicePlayer's progress updater to its handler, so progress updates begin
 * only after start returns. If any of these steps throws, the callback receives the exception and
 * the player is stopped.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat;

import android.media.MediaPlayer;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayer player;
    public final VoicePlaybackCallback callback;
    public final VoicePlayer voicePlayer;

    public MediaPreparedListener(MediaPlayer mediaPlayer, VoicePlaybackCallback voicePlaybackCallback, VoicePlayer voicePlayer) {
        this.player = mediaPlayer;
        this.callback = voicePlaybackCallback;
        this.voicePlayer = voicePlayer;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Uses the player captured at construction; the mediaPlayer argument passed to onPrepared
        // is ignored.
        MediaPlayer preparedPlayer = this.player;
        VoicePlaybackCallback voicePlaybackCallback = this.callback;
        VoicePlayer voicePlayer = this.voicePlayer;
        try {
            preparedPlayer.start();
            voicePlaybackCallback.onPlaybackStart();
            voicePlayer.handler.post(voicePlayer.progressUpdater);
        } catch (Exception e) {
            voicePlaybackCallback.onPlaybackError(e);
            preparedPlayer.stop();
        }
    }
}
