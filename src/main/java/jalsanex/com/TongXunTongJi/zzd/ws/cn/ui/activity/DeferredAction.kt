package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.FriendRequest
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MassMessageActivity

class DeferredAction(
    val host: Any,
    val list: Any,
    val text: Any,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // Mode 0: host is the activity, list holds the requests to delete, and text is the
            // completion callback.
            0 -> {
                (host as NewFriendsActivity).performDeleteRequests(list as List<FriendRequest>, text as () -> Unit)
            }
            else -> {
                // An empty list becomes null rather than an empty string; otherwise entries are
                // comma-joined, e.g. [3, 7] gives "3,7".
                val selectedFlagsJson = (host as ArrayList<*>).takeIf { it.isNotEmpty() }?.joinToString(",")
                val activity = list as MassMessageActivity
                activity.doSend(
                    text as String,
                    activity.selectedGroupings.joinToString(",") { it.id },
                    selectedFlagsJson
                )
            }
        }
    }

}
