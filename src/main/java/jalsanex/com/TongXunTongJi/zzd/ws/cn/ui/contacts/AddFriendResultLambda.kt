package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

// Posts an avatar load to the UI thread: kind 0 for the user's own avatar, otherwise the search result avatar
class AddFriendResultLambda(
    val activity: AddFriendActivity,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
        0 -> {
            // A null or non-String result fails the cast and throws.
            val url = result as String
            activity.runOnUiThread(ContactsTask(activity, url, 2))
        }
        else -> {
            val msg = result as String
            activity.runOnUiThread(ContactsTask(activity, msg, 4))
        }
    }
    }
}
