/*
 * Receives the result of a group-notice request and fills in the publisher header. onSuccess moves
 * the work to the UI thread by running an ImageLoadTask built from the data and the target views.
 * Errors are ignored, which leaves the header as it was. updatePublisherInfo reveals the header
 * and loads a circular avatar, but only when the publisher name is not blank.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupNoticeData
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AvatarLoader

class AnnouncementPublisherCallback(private val activity: Activity, private val llPublisherInfo: LinearLayout, private val tvPublisherName: TextView, private val tvPublishTime: TextView, private val ivPublisherAvatar: ImageView) : NetworkManager.Callback<GroupNoticeData> {
  override fun onSuccess(data: GroupNoticeData) {
    // Network callbacks may arrive off the main thread, and views must only be touched on the UI
    // thread.
    activity.runOnUiThread(ImageLoadTask(data, llPublisherInfo, tvPublisherName, tvPublishTime, activity, ivPublisherAvatar))
  }

  override fun onError(error: String) {
  }

  companion object {
    internal fun updatePublisherInfo(data: GroupNoticeData, llPublisherInfo: LinearLayout, tvPublisherName: TextView, tvPublishTime: TextView, activity: Activity, ivPublisherAvatar: ImageView) {
      // A blank name leaves llPublisherInfo at whatever visibility the layout gave it.
      if (data.name.isNotBlank()) {
        llPublisherInfo.visibility = View.VISIBLE
        tvPublisherName.text = data.name
        tvPublishTime.text = data.createdAt
        AvatarLoader.load(activity, ivPublisherAvatar, data.avatar, circular = true)
      }
    }
  }
}
