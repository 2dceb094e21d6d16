/*
 * Turns a tap on a RemovableMemberItem into an action on RemoveGroupMemberActivity, and kind,
 * fixed at construction, picks the same action for every call.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts.FriendProfileActivity
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class RemoveMemberClickHandler(val activity: RemoveGroupMemberActivity, val kind: Int) : Lambda<Unit>(1), Function1<RemovableMemberItem, Unit> {
    override fun invoke(p1: RemovableMemberItem) {
        // Kind 0 toggles selection. Every other kind opens the profile, passing userId under
        // "user_id".
        when (kind) {
            0 -> activity.toggleMemberSelection(p1.userId)
            else -> {
                // Only userId travels with the intent, and the item's name, remark and avatarUrl
                // stay behind.
                val intent = Intent(activity, FriendProfileActivity::class.java)
                intent.putExtra("user_id", p1.userId)
                activity.startActivity(intent)
            }
        }
    }
}
