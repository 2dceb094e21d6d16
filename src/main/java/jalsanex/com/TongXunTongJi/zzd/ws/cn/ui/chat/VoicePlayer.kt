/*
 * Plays one voice file at a time with MediaPlayer and reports start, error and stop to a
 * VoicePlaybackCallback. Every play call first tears down the previous playback through stop. stop
 * releases the player, clears the state and calls onStop on the old callback once.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

class VoicePlayer {
    private var player: MediaPlayer? = null
    private var path: String? = null
    private val handler = Handler(Looper.getMainLooper())
    private var callback: VoicePlaybackCallback? = null
    private val stopRunnable = Runnable { stop() }

    fun play(path: String, callback: VoicePlaybackCallback) {
        // Calling play with the path that is playing stops it. If that path is still preparing,
        // isPlaying is false, so playback restarts instead.
        if (this.path == path && player?.isPlaying == true) { stop(); return }
        stop()
        this.path = path
        this.callback = callback
        try {
            player = MediaPlayer().apply {
                setDataSource(path)
                // onStart fires only after the asynchronous prepare finishes.
                setOnPreparedListener { it.start(); callback.onStart() }
                setOnCompletionListener { this@VoicePlayer.stop() }
                setOnErrorListener { _, what, extra ->
                    callback.onError(RuntimeException("what=$what, extra=$extra"))
                    this@VoicePlayer.stop()
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    true
                }
                prepareAsync()
            }
        } catch (e: Exception) {
            callback.onError(e)
            // stop also fires onStop, so a setup failure reaches the callback twice:
            // error, then stop.
            stop()
        }
    }

    fun stop() {
        handler.removeCallbacks(stopRunnable)
        // The callback is captured before the fields are cleared, so onStop reaches the callback
        // of the playback that is ending. A second stop finds null and fires nothing.
        val oldCallback = callback
        try {
            val current = player
            if (current != null) {
                // The player may already be in an invalid state; failures here are ignored.
                try {
                    if (current.isPlaying) current.stop()
                } catch (e: Exception) {
                }
                try {
                    current.release()
                } catch (e: Exception) {
                }
            }
        } finally {
            player = null
            path = null
            callback = null
            if (oldCallback != null) {
                try {
                    oldCallback.onStop()
                } catch (e: Exception) {
                }
            }
        }
    }
}
