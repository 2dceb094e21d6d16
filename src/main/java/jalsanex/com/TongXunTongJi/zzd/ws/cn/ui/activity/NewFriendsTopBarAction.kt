/*
 * Turns a friend-request callback into a top-bar refresh: it ignores the FriendRequest it receives
 * and calls updateTopBarForMode with the activity and the five views given at construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest

class NewFriendsTopBarAction(private val activity: NewFriendsActivity, private val titleView: TextView, private val iconView: ImageView, private val subtitleView: TextView, private val barView: View, private val layout: LinearLayout) : (FriendRequest) -> Unit {
  override fun invoke(it: FriendRequest) {
    activity.updateTopBarForMode(activity, titleView, iconView, subtitleView, barView, layout)
  }
}
