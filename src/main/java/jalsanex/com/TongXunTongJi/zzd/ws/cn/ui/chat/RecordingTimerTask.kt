/*
 * Shows whole seconds since recordingStartElapsed in the recording tip and reposts itself on
 * mainHandler every 200 ms until removed from it.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.SystemClock

/** 录制计时：每 200ms 刷新一次录制时长提示 */
internal class RecordingTimerTask(
    private val activity: ChatRoomActivity
) : Runnable {
    override fun run() {
        val now = SystemClock.elapsedRealtime()
        // Integer division truncates, so 1999 ms still shows 1s.
        val elapsed = ((now - activity.recordingStartElapsed) / 1000L).toInt()
        activity.tvRecordingTip.text = "正在录制 ${elapsed}s"
        activity.mainHandler.postDelayed(this, 200L)
    }
}
