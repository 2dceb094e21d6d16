/*
 * Single-argument callback for GroupGroupingDetailActivity whose kind picks the action: 0 opens a
 * group chat, 1 asks to remove a group, 2 refreshes the batch delete button with a count, and any
 * other kind handles back presses.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import androidx.activity.OnBackPressedCallback
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupInGrouping
import kotlin.jvm.internal.Lambda

class GroupDetailLambda(val kind: Int, val activity: GroupGroupingDetailActivity) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val grouping = p1 as GroupInGrouping
                // A null group name falls back to the generic group chat label.
                ChatRoomActivity.startGroupChat(
                    activity,
                    grouping.chatId,
                    grouping.groupName ?: "群聊"
                )
            }
            1 -> {
                val g = p1 as GroupInGrouping
                activity.showRemoveDialog(g)
            }
            2 -> {
                // The number is passed on as an Int, so any fractional value is truncated.
                activity.updateBatchDeleteButton((p1 as Number).toInt())
            }
            else -> {
                // Back press: leave edit mode first, otherwise close the screen
                p1 as OnBackPressedCallback
                if (activity.isEditMode) {
                    activity.exitEditMode()
                } else {
                    activity.finish()
                }
            }
        }
        return Unit
    }

}
