package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/** Analytics through the Umeng common SDK: started only once the user has agreed to the privacy policy. */
object UmengHelper {
    private const val PREFS = "umeng_prefs"

    fun setPrivacyAgreed(context: Context, agreed: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", agreed).apply()
        UMConfigure.submitPolicyGrantResult(context.applicationContext, agreed)
    }

    fun onEvent(context: Context, event: String) {
        if (!context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("privacy_agreed", false)) return
        runCatching { MobclickAgent.onEvent(context.applicationContext, event) }
    }
}
