// Stand-in for Huawei HMS Core's HmsInstanceId (com.huawei.hms:push is served by no registry here):
// hands out a push token for this device, derived from ANDROID_ID, the package and the app id;
// deleteToken makes the next getToken hand out a new one.
package com.huawei.hms.aaid

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

class HmsInstanceId private constructor(private val context: Context) {

    private val prefs get() = context.getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE)

    @SuppressLint("HardwareIds")
    fun getToken(appId: String?, scope: String?): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val generation = prefs.getInt("generation", 0)
        val seed = "$androidId:${context.packageName}:$appId:$scope:$generation"
        val digest = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun deleteToken(appId: String?, scope: String?) {
        prefs.edit().putInt("generation", prefs.getInt("generation", 0) + 1).apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = HmsInstanceId(context.applicationContext)
    }
}
