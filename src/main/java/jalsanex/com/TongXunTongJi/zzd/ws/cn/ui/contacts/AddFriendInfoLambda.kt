/*
 * Passes an asynchronous String result to AddFriendInfoActivity: kind 0 applies it as the remark
 * right away, and any other kind posts it to the UI thread as an avatar URL through
 * AddFriendInfoTask kind 4.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

class AddFriendInfoLambda(
    val activity: AddFriendInfoActivity,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
        0 -> {
            val remark = result as String
            activity.updateRemark(remark)
        }
        else -> {
            val msg = result as String
            activity.runOnUiThread(AddFriendInfoTask(activity, msg, 4))
        }
    }
    }
}
