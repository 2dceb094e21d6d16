package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import me.leolin.shortcutbadger.ShortcutBadger

private const val A1A1_TAG = "A1a1"

/**
 * 角标统一管理器。
 *
 * 架构：维护一个全局单例，调用 updateBadge() 即可设置小米/华为/默认角标。
 *
 * 防抖策略：取消尚未执行的旧任务，
 * 若距上次更新 <300ms 则延迟 (300 - timeSinceLast) ms 执行。
 *
 * 华为：使用 ContentResolver 直接设置角标，并辅以 ShortcutBadger。
 */
object BadgeManager {

    private const val PREFS_NAME = "badge_manager_prefs"
    private const val KEY_BADGE_COUNT = "badge_count"
    private const val TAG = "BadgeManager"
    private const val CHANNEL_ID_BADGE = "channel_badge_v2"
    private const val CHANNEL_ID_BADGE_OLD = "channel_message_badge"
    private const val NOTIFICATION_ID_BADGE = 10001

    /** 防抖间隔 300ms */
    private const val BADGE_UPDATE_DEBOUNCE_MS = 300L

    private var prefs: SharedPreferences? = null
    private var isInitialized = false
    var currentBadgeCount = 0
        private set
    private var lastUpdateTime = 0L

    private val updateHandler = Handler(Looper.getMainLooper())
    private var pendingUpdateRunnable: Runnable? = null

    /**
     * 清除华为应用图标上的角标。
     * 双保险：ContentResolver 置 0 + ShortcutBadger 清除。
     */
    private fun clearHuaweiBadge(context: Context) {
        AppLogger.d(A1A1_TAG, "华为角标: 清除角标")
        try {
            tryHuaweiContentResolver(context, 0)
            ShortcutBadger.removeCount(context)
        } catch (e: Exception) {
            AppLogger.e(A1A1_TAG, "华为角标: 清除失败", e)
        }
    }

    private fun clearXiaomiBadge(context: Context) {
        AppLogger.d(A1A1_TAG, "小米角标: 清除角标")
        try {
            val className = getLauncherClassName(context)
            if (className != null) {
                val intent = Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE").apply {
                    // The component is given as "package/class", for example
                    // "<packageName>/<launcher class>".
                    putExtra("android.intent.extra.update_application_component_name", "${context.packageName}/$className")
                    putExtra("android.intent.extra.update_application_message_text", "0")
                }
                context.sendBroadcast(intent)
            }
            ShortcutBadger.removeCount(context)
        } catch (e: Exception) {
            AppLogger.e(A1A1_TAG, "小米角标: 清除失败", e)
        }
    }

    /**
     * 获取启动器Activity类名（华为/小米通用）
     */
    private fun getLauncherClassName(context: Context): String? {
        // Tries resolveActivity, then the first queryIntentActivities match, then a fixed class
        // name. Both the try and catch paths end in a string, so this never returns null.
        return try {
            val launchIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                setPackage(context.packageName)
            }
            context.packageManager.resolveActivity(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name?.also {
                AppLogger.d(A1A1_TAG, "启动器类名(resolveActivity): $it")
                return@getLauncherClassName it
            } ?: context.packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY)
                .firstOrNull()?.activityInfo?.name?.also {
                    AppLogger.d(A1A1_TAG, "启动器类名(queryIntentActivities): $it")
                    return@getLauncherClassName it
                } ?: "jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity".also {
                    AppLogger.d(A1A1_TAG, "启动器类名(硬编码): $it")
                }
        } catch (e: Exception) {
            AppLogger.e(A1A1_TAG, "获取启动器类名失败", e)
            "jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.main.MainActivity"
        }
    }

    /**
     * 检测是否华为设备
     */
    private fun isHuawei(): Boolean =
        Build.MANUFACTURER.startsWith("Huawei") || Build.BRAND.startsWith("Huawei") || Build.BRAND.startsWith("Honor")

    /**
     * 检测是否小米设备
     */
    private fun isXiaomi(): Boolean =
        Build.MANUFACTURER.startsWith("Xiaomi") || Build.BRAND.startsWith("Xiaomi") || Build.BRAND.startsWith("Redmi")

    @JvmStatic fun performBadgeUpdate(context: Context, count: Int) {
        // The timestamp and the in-memory and persisted count are written before the launcher
        // call. They stay updated even if the launcher path throws.
        lastUpdateTime = System.currentTimeMillis()
        currentBadgeCount = count
        prefs?.edit()?.putInt(KEY_BADGE_COUNT, count)?.apply()
        AppLogger.d(A1A1_TAG, "BadgeManager.performBadgeUpdate: count=$count, isHuawei=${isHuawei()}, isXiaomi=${isXiaomi()}")
        try {
            // Only one branch runs. A device matching both checks is treated as Huawei.
            when {
                isHuawei() -> setHuaweiBadge(context, count)
                isXiaomi() -> setXiaomiBadge(context, count)
                else -> setDefaultBadge(context, count)
            }
        } catch (e: Exception) {
            AppLogger.e(A1A1_TAG, "BadgeManager: 设置角标失败", e)
        }
    }

    private fun setDefaultBadge(context: Context, count: Int) {
        AppLogger.d(A1A1_TAG, "默认角标: 开始设置 count=$count")
        // Zero and negative counts both clear the badge instead of applying a number.
        if (count <= 0) {
            try { ShortcutBadger.removeCount(context) } catch (e: Exception) { AppLogger.e(A1A1_TAG, "默认角标: 清除失败", e) }
            return
        }
        try {
            val result = ShortcutBadger.applyCount(context, count)
            AppLogger.d(A1A1_TAG, "默认角标: ShortcutBadger result=$result")
        } catch (e: Exception) {
            AppLogger.e(A1A1_TAG, "默认角标: ShortcutBadger 失败", e)
        }
    }

    private fun setHuaweiBadge(context: Context, count: Int) {
        AppLogger.d(A1A1_TAG, "华为角标: 开始设置 count=$count")
        // Zero and negative counts both clear the badge through both mechanisms.
        if (count <= 0) { clearHuaweiBadge(context); return }
        var success = false
        try { tryHuaweiContentResolver(context, count); success = true; AppLogger.d(A1A1_TAG, "华为角标: ContentResolver 设置成功") }
        catch (e: Exception) { AppLogger.w(A1A1_TAG, "华为角标: ContentResolver 失败: ${e.message}") }
        try {
            val result = ShortcutBadger.applyCount(context, count)
            AppLogger.d(A1A1_TAG, "华为角标: ShortcutBadger result=$result")
            // Only when neither path reported success does one retry run, after 200 ms on the main
            // thread. The retry is not rescheduled if it fails.
            if (!success && !result) {
                // 两种方式均失败时延迟重试一次
                Handler(Looper.getMainLooper()).postDelayed({ runHuaweiBadgeRetry(context, count) }, 200)
            }
        } catch (e: Exception) { AppLogger.w(A1A1_TAG, "华为角标: ShortcutBadger 失败: ${e.message}") }
    }

    @JvmStatic fun runHuaweiBadgeRetry(context: Context, count: Int) {
        try {
            tryHuaweiContentResolver(context, count)
            ShortcutBadger.applyCount(context, count)
            AppLogger.d(A1A1_TAG, "华为角标: 延迟重试完成")
        } catch (e: Exception) {
            AppLogger.e(A1A1_TAG, "华为角标: 延迟重试失败", e)
        }
    }

    private fun setXiaomiBadge(context: Context, count: Int) {
        AppLogger.d(A1A1_TAG, "小米角标: 开始设置 count=$count")
        // Zero and negative counts are sent as a clear.
        if (count <= 0) { clearXiaomiBadge(context); return }
        try {
            getLauncherClassName(context)?.let { className ->
                val intent = Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE").apply {
                    putExtra("android.intent.extra.update_application_component_name", "${context.packageName}/$className")
                    putExtra("android.intent.extra.update_application_message_text", count.toString())
                }
                context.sendBroadcast(intent)
                AppLogger.d(A1A1_TAG, "小米角标: 广播已发送 count=$count")
            }
            AppLogger.d(A1A1_TAG, "小米角标: ShortcutBadger result=${ShortcutBadger.applyCount(context, count)}, count=$count")
            tryMiuiReflection(context, count)
        } catch (e: Exception) {
            AppLogger.e(A1A1_TAG, "小米角标: 设置失败", e)
        }
    }

    /**
     * 尝试使用 ContentResolver 直接设置角标（华为/荣耀）
     */
    private fun tryHuaweiContentResolver(context: Context, count: Int) {
        // Failures are logged and not rethrown, so callers do not see an exception from this path.
        try {
            val className = getLauncherClassName(context)
            if (className != null) {
                val extra = android.os.Bundle().apply {
                    putString("package", context.packageName)
                    putString("class", className)
                    putInt("badgenumber", count)
                }
                context.contentResolver.call(
                    android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra
                )
                AppLogger.d(A1A1_TAG, "华为角标: ContentResolver 设置成功")
            }
        } catch (e: Exception) {
            AppLogger.w(A1A1_TAG, "华为角标: ContentResolver 方式失败: ${e.message}")
        }
    }

    /**
     * 尝试使用反射设置角标（小米）
     */
    private fun tryMiuiReflection(context: Context, count: Int) {
        // If the class or field is absent, this is logged at debug level and does not count as a
        // badge failure.
        try {
            getLauncherClassName(context)?.let {
                Class.forName("android.app.MiuiNotification")
                    .getDeclaredField("messageCount")
                    .apply { isAccessible = true }
                AppLogger.d(A1A1_TAG, "小米角标: 尝试反射设置")
            }
        } catch (e: Exception) {
            AppLogger.d(A1A1_TAG, "小米角标: 反射方式不可用")
        }
    }

    /** 获取当前角标数，供通知使用 */
    fun getBadgeCountForNotification(): Int = currentBadgeCount

    /** 应用启动时调用；若已初始化则幂等返回 */
    fun init(context: Context) {
        if (isInitialized) return
        // The application context is used so the singleton does not hold on to a caller's
        // Activity.
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // This restores the last applied count so getBadgeCountForNotification is correct after a
        // process restart.
        currentBadgeCount = prefs?.getInt(KEY_BADGE_COUNT, 0) ?: 0
        isInitialized = true
        AppLogger.d(A1A1_TAG, "BadgeManager.init: 从持久化恢复角标数=$currentBadgeCount")
    }

    /**
     * 拿到总未读数后调用。
     * 华为使用 ContentResolver + ShortcutBadger 双保险，防抖 300ms。
     */
    fun updateBadge(context: Context, count: Int) {
        // This lazily initialises, so updateBadge works even if init was never called.
        if (!isInitialized) init(context)
        // lastUpdateTime is stamped when an update actually runs, not when it is requested. If the
        // last run was 120 ms ago, this call is delayed by 300 - 120 = 180 ms.
        val timeSinceLastUpdate = System.currentTimeMillis() - lastUpdateTime
        AppLogger.d(A1A1_TAG, "BadgeManager.updateBadge: count=$count, currentCount=$currentBadgeCount, timeSinceLastUpdate=${timeSinceLastUpdate}ms")
        // Any queued update is cancelled first, so within a burst only the newest count reaches
        // the launcher.
        pendingUpdateRunnable?.let { updateHandler.removeCallbacks(it) }
        if (timeSinceLastUpdate < BADGE_UPDATE_DEBOUNCE_MS) {
            val delay = BADGE_UPDATE_DEBOUNCE_MS - timeSinceLastUpdate
            AppLogger.d(A1A1_TAG, "BadgeManager: 防抖延迟 ${delay}ms")
            // The runnable is posted to the main looper, so delayed updates run on the main thread
            // whatever thread called updateBadge.
            pendingUpdateRunnable = Runnable { performBadgeUpdate(context, count) }
            updateHandler.postDelayed(pendingUpdateRunnable!!, delay)
        } else {
            performBadgeUpdate(context, count)
        }
    }
}
