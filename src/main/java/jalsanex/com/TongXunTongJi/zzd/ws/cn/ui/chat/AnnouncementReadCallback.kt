/*
 * Handles the reply to marking a group notice read: success posts the optional onRead action to
 * the UI thread through CallbackRunnable kind 0, errors are ignored, and runOnReadCallback runs
 * onRead only when it is not null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager

class AnnouncementReadCallback(private val activity: Activity, private val onRead: (() -> Unit)?) : NetworkManager.Callback<Any> {
  override fun onSuccess(data: Any) {
    // Success only posts onRead to the UI thread.
    activity.runOnUiThread(CallbackRunnable(onRead, 0))
  }

  override fun onError(error: String) {
    // 标记已读失败不影响UI展示
  }

  companion object {
    @JvmStatic fun runOnReadCallback(onRead: (() -> Unit)?) {
      onRead?.invoke()
    }
  }
}
