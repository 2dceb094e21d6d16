/*
 * branch picks the action: 0 and 3 call launchOrderScheduling(1), 2 hides the banner only if it
 * exists, and 1 or any other value calls launchOrderScheduling(2).
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import kotlin.jvm.internal.Lambda

/**
 * 群聊页面的无参回调：按 branch 打开排单页或隐藏公告栏。
 */
class GroupChatActionLambda(
    val activity: GroupChatActivity,
    val branch: Int
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit {
        when (branch) {
            0 -> activity.launchOrderScheduling(1)
            1 -> activity.launchOrderScheduling(2)
            2 -> activity.llAnnouncementBanner?.setVisibility(View.GONE)
            3 -> activity.launchOrderScheduling(1)
            else -> activity.launchOrderScheduling(2)
        }
    }
}
