package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.MassMessageActivity

class DeferredAction(
    val host: Any,
    val list: Any,
    val text: Any,
    val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // Mode 0: host is the activity, list holds the ids of the requests to delete, and text
            // is the completion callback.
            0 -> {
                (host as NewFriendsActivity).performDeleteRequests(list as List<Int>, text as () -> Unit)
            }
            else -> {
                // Entries are comma-joined, e.g. [3, 7] gives "3,7"; an empty list gives "".
                val selectedFlagsJson = (host as ArrayList<*>).joinToString(",")
                val activity = list as MassMessageActivity
                activity.doSend(
                    text as String,
                    activity.selectedGroupings.joinToString(",") { it.id.toString() },
                    selectedFlagsJson
                )
            }
        }
    }

}
