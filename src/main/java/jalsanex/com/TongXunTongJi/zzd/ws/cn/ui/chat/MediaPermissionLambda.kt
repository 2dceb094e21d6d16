/*
 * Branch 0 launches the image permission request and every other value launches the video one,
 * each with the permission string given at construction.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import kotlin.jvm.internal.Lambda

/** 图片 / 视频权限请求的启动回调。 */
class MediaPermissionLambda(
    val activity: ChatRoomActivity,
    val permission: String,
    val branch: Int
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit {
        when (branch) {
            0 -> activity.requestImagePermission.launch(permission)
            else -> activity.requestVideoPermission.launch(permission)
        }
    }
}
