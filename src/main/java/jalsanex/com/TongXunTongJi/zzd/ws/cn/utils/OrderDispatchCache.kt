/*
 * Caches a per-chat on/off flag as one boolean per chat id in private SharedPreferences. init must
 * be called first; before it, reads return null and writes, removals and clears do nothing.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import android.content.SharedPreferences

object OrderDispatchCache {
    private const val PREFS_NAME = "order_dispatch_cache"
    private const val KEY_PREFIX = "enabled_"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /** 读取缓存，无记录返回 null */
    fun isEnabled(chatId: Int): Boolean? {
        val p = prefs ?: return null
        // Checking contains keeps an absent key as null instead of the false default, so unknown
        // and disabled stay distinct.
        return if (p.contains("$KEY_PREFIX$chatId")) {
            p.getBoolean("$KEY_PREFIX$chatId", false)
        } else {
            null
        }
    }

    /** 写入缓存 */
    fun setEnabled(chatId: Int, enabled: Boolean) {
        prefs?.edit()?.putBoolean("$KEY_PREFIX$chatId", enabled)?.apply()
    }

    /** 删除缓存 */
    fun remove(chatId: Int) {
        prefs?.edit()?.remove("$KEY_PREFIX$chatId")?.apply()
    }

    /** 清空所有缓存 */
    fun clear() {
        prefs?.edit()?.clear()?.apply()
    }
}
