/*
 * Wraps the NewFriendsActivity top-bar refresh as a no-argument callback. It holds the title,
 * icon, action, divider and layout views, so the refresh can run later with the same views.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class UpdateTopBarAction(
    val activity: NewFriendsActivity,
    val titleView: TextView,
    val avatarView: ImageView,
    val actionView: TextView,
    val view: View,
    val layout: LinearLayout
) : () -> Unit {
    override fun invoke() {
        // Local function updateTopBarForMode declared inside NewFriendsActivity.initView
        activity.updateTopBarForMode(activity, titleView, avatarView, actionView, view, layout)
    }

}
