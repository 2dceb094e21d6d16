/*
 * Turns one result value into the matching PersonalInfoActivity action, chosen by the mode fixed
 * at construction. Modes 0, 1 and 5, plus any unlisted mode, cast the value to String and post a
 * PersonalInfoTask to the UI thread. Unlisted modes post it under task mode 6. Modes 3 and 4 call
 * updateSex or updateName directly on the calling thread. Mode 2 reads the value as a numeric
 * photo-source choice. A value of the wrong type throws ClassCastException.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import android.content.pm.PackageManager
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils

/**
 * 个人信息页面之回调函数
 */
class PersonalInfoCallback(
    val activity: PersonalInfoActivity,
    val mode: Int
) : (Any) -> Unit {

    override fun invoke(p1: Any) {
        @Suppress("UNCHECKED_CAST")
        when (mode) {
            0 -> {
                val name = p1 as String
                activity.runOnUiThread(PersonalInfoTask(activity, name, 0))
            }
            1 -> {
                val birth = p1 as String
                activity.runOnUiThread(PersonalInfoTask(activity, birth, 1))
            }
            5 -> {
                val info = p1 as String
                activity.runOnUiThread(PersonalInfoTask(activity, info, 5))
            }
            3 -> {
                val sexLabel = p1 as String
                activity.updateSex(sexLabel)
            }
            4 -> {
                val nickname = p1 as String
                activity.updateName(nickname)
            }
            2 -> {
                // Casting to Number accepts Int or Long. Option 0 opens the camera and option 1
                // opens the gallery picker; any other value does nothing.
                val option = (p1 as Number).toInt()
                when (option) {
                    0 -> {
                        // 拍照：需先检查相机权限
                        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                        ) {
                            activity.openCamera()
                        } else {
                            ToastUtils.showText(activity, "需要相机权限才能拍照")
                        }
                    }
                    1 -> activity.pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) // 从相册选择
                }
            }
            else -> {
                // Catch-all: every mode other than 0 to 5 lands here and is forwarded as task mode
                // 6.
                val height = p1 as String
                activity.runOnUiThread(PersonalInfoTask(activity, height, 6))
            }
        }
    }
}
