package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import kotlin.jvm.internal.Lambda

/** 相机 / 录音权限请求与文件选择器的启动回调。 */
class PermissionRequestLambda(
    val activity: ChatRoomActivity,
    val branch: Int
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit {
        // Branch 0 asks for the camera, branch 1 opens the picker for any MIME type, and every
        // other value asks for audio.
        when (branch) {
            0 -> activity.requestCameraPermission.launch(android.Manifest.permission.CAMERA)
            1 -> activity.pickFileLauncher.launch("*/*")
            else -> activity.requestRecordPermission.launch(android.Manifest.permission.RECORD_AUDIO)
        }
    }
}
