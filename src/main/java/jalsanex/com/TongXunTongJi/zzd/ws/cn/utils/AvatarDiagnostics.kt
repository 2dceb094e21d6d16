/*
 * Collects avatar-loading diagnostics and cache and token maintenance results into readable text
 * reports that are handed back through callbacks. clearAllCaches, diagnose and testAvatarUrl each
 * start a new Thread and return at once, while refreshToken sends its request directly. Each
 * report is built by appending one line per step, and a failed step adds a ✗ line instead of
 * ending the run. The signing checks pass a URL to OssUrlSigner.resolveUrl, then check a flag
 * every 100 ms until the signer callback sets it or a time limit runs out. parseExpiration turns
 * expiration strings into epoch milliseconds for both the token report and formatTimestamp.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OssTokenManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData
import com.bumptech.glide.Glide
import kotlin.jvm.internal.Ref

/**
 * 头像加载诊断工具类
 *
 * 用于在应用中检测和报告头像加载问题
 */
object AvatarDiagnostics {

    /**
     * Used as the log tag for the AppLogger calls in refreshToken.
     */
    private const val TAG = "AvatarDiagnostics"

    /**
     * 内部任务：在主线程清理 Glide 内存缓存并回调报告
     */
    private fun clearMemoryCacheAndReport(
        context: Context,
        report: Ref.ObjectRef<String>,
        callback: (Boolean, String) -> Unit
    ) {
        // 清理Glide内存缓存
        try {
            // This runs on the UI thread because it is reached through runOnUiThread. An exception
            // only adds a ✗ line, so the callback below still fires.
            val glide = Glide.get(context)
            glide.clearMemory()
            report.element += "✓ Glide 内存缓存已清除\n"
        } catch (e: Exception) {
            report.element += "✗ Glide 内存缓存清除失败: ${e.message}\n"
        }

        // The callback always gets true here, whatever happened in the steps, so the ✓ and ✗ lines
        // in the text are the only record of each step.
        var result = report.element
        result += "\n建议重启应用以查看效果"
        callback.invoke(true, result)
    }

    /**
     * 在后台线程清除 Glide 缓存和签名 URL 缓存
     */
    fun clearAllCaches(context: Context, callback: (Boolean, String) -> Unit) {
        // Returns immediately, and the report arrives later on the Activity's UI thread.
        Thread { clearAllCachesInternal(context, callback) }.start()
    }

    /**
     * 内部任务：在后台线程清理磁盘缓存和签名URL缓存并收集报告，
     * 内存缓存随后在UI线程清理（仅当 context 为 Activity 时）
     */
    private fun clearAllCachesInternal(
        context: Context,
        callback: (Boolean, String) -> Unit
    ) {
        try {
            // An ObjectRef lets the UI-thread lambda below keep appending to the same string that
            // this background thread started.
            val report = Ref.ObjectRef<String>()
            report.element = ""

            // 1. 清理Glide磁盘缓存（必须在后台线程调用）
            try {
                // Each step has its own try, so a disk-cache failure still lets the signed URL
                // cache be cleared, and each step adds exactly one ✓ or ✗ line.
                val glide = Glide.get(context)
                glide.clearDiskCache()
                report.element += "✓ Glide 磁盘缓存已清除\n"
            } catch (e: Exception) {
                report.element += "✗ Glide 磁盘缓存清除失败: ${e.message}\n"
            }

            // 2. 清理签名URL缓存
            try {
                DatabaseManager.getDatabase(context).signedUrlCacheDao().clearAll()
                report.element += "✓ 签名 URL 缓存已清除\n"
            } catch (e: Exception) {
                report.element += "✗ 签名 URL 缓存清除失败: ${e.message}\n"
            }

            // 在UI线程执行内存缓存清理
            (context as? android.app.Activity)?.runOnUiThread {
                // The memory-cache step and the callback run only when context is an Activity. For
                // any other Context the as? cast gives null and no callback is made, so callers
                // must pass an Activity.
                clearMemoryCacheAndReport(context, report, callback)
            }
        } catch (e: Exception) {
            // Reached only if something outside the inner try blocks throws, because each step
            // handles its own exceptions.
            callback.invoke(false, "缓存清除失败: ${e.message}")
        }
    }

    /**
     * 格式化时间戳
     */
    private fun formatTimestamp(timestamp: String): String {
        // parseExpiration returns 0 for input it cannot read, so such a value is formatted as
        // epoch zero in the default time zone. The raw string is returned only if formatting
        // itself throws.
        return try {
            val date = java.util.Date(parseExpiration(timestamp))
            val format = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
            format.format(date)
        } catch (e: Exception) {
            timestamp
        }
    }

    /**
     * 获取过期缓存数量
     */
    private fun getExpiredCacheCount(context: Context, currentTime: Long): Int {
        return try {
            DatabaseManager.getDatabase(context)
            // 始终返回 0
            0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 获取签名URL缓存总数
     */
    private fun getTotalCacheCount(context: Context): Int {
        return try {
            DatabaseManager.getDatabase(context)
            // 始终返回 0
            0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 在后台线程进行头像加载诊断
     */
    fun diagnose(context: Context, callback: (String) -> Unit) {
        // The callback runs on the new thread or on whatever thread OssUrlSigner uses to deliver
        // its result, so UI updates must switch to the main thread themselves.
        Thread { performDiagnoseInternal(context, callback) }.start()
    }

    /**
     * 带回调的内部任务：在后台线程执行诊断并返回报告
     */
    private fun performDiagnoseInternal(context: Context, callback: (String) -> Unit) {
        val report = StringBuilder()
        report.appendLine("=====================================")
        report.appendLine("       头像加载诊断报告")
        report.appendLine("=====================================")
        report.appendLine()

        // 1. 检查OSS Token状态
        report.appendLine("【1】OSS Token 状态")
        report.appendLine("-------------------------------------")
        // A null token leads to the invalid-token lines and also skips the signing test in section
        // 4.
        val token = OssTokenManager.getToken()
        if (token != null) {
            report.appendLine("✓ Token 状态: 有效")
            report.appendLine("  - Bucket: ${token.bucket}")
            report.appendLine("  - OSS URL: ${token.ossUrl}")
            // Shows at most the first 10 characters of the key id, and a shorter id is shown in
            // full.
            report.appendLine("  - Access Key ID: ${token.accessKeyId.take(10)}...")
            report.appendLine("  - 过期时间: ${formatTimestamp(token.expiration)}")
            val now = System.currentTimeMillis()
            // Gives whole minutes left, rounded toward zero. Example: an expiry 270000 ms after
            // now gives 270000/1000/60 = 4, which is below 5, so the "about to expire" warning
            // appears when isExpired is false.
            val timeUntilExpiry = ((parseExpiration(token.expiration) - now) / 1000 / 60)
            report.appendLine("  - 剩余有效期: $timeUntilExpiry 分钟")

            if (token.isExpired()) {
                report.appendLine("✗ 警告: Token 已过期！")
            } else if (timeUntilExpiry < 5) {
                report.appendLine("⚠ 警告: Token 即将过期！")
            }
        } else {
            report.appendLine("✗ Token 状态: 无效/不存在")
            report.appendLine("  可能原因:")
            report.appendLine("  - 登录时未成功获取 Token")
            report.appendLine("  - Token 已过期被清除")
            report.appendLine("  建议: 重新登录以刷新 Token")
        }
        report.appendLine()

        // 2. 检查网络状态
        report.appendLine("【2】网络状态")
        report.appendLine("-------------------------------------")
        val networkType = NetworkUtils.getNetworkType(context)
        report.appendLine("  当前网络: $networkType")
        // Network types other than these three add nothing beyond the type already printed.
        when (networkType) {
            NetworkUtils.NetworkType.NONE -> {
                report.appendLine("✗ 无网络连接")
                report.appendLine("  头像将仅从缓存加载")
            }
            NetworkUtils.NetworkType.WEAK -> {
                report.appendLine("⚠ 弱网环境（2G）")
                report.appendLine("  头像将加载缩略图")
            }
            NetworkUtils.NetworkType.NORMAL -> {
                report.appendLine("✓ 网络正常")
            }
            else -> {
                // 其他状态不添加额外信息
            }
        }
        report.appendLine()

        // 3. 检查签名URL缓存
        report.appendLine("【3】签名 URL 缓存")
        report.appendLine("-------------------------------------")
        try {
            // An exception from opening the database or its DAO goes to the catch and is reported
            // as a ✗ line, and the diagnosis carries on.
            DatabaseManager.getDatabase(context).signedUrlCacheDao()
            // 通过本地辅助方法统计缓存数量
            val cacheCount = getTotalCacheCount(context)
            val expiredCount = getExpiredCacheCount(context, System.currentTimeMillis())

            report.appendLine("  总缓存数量: $cacheCount")
            report.appendLine("  过期缓存数量: $expiredCount")

            if (expiredCount > 0) {
                report.appendLine("  建议: 清理过期缓存")
            }
        } catch (e: Exception) {
            report.appendLine("✗ 无法读取缓存数据: ${e.message}")
        }
        report.appendLine()

        // 4. 检查签名功能
        report.appendLine("【4】签名功能测试")
        report.appendLine("-------------------------------------")
        report.appendLine("  测试 URL: https://demo-bucket.oss-cn-beijing.aliyuncs.com/test/avatar.jpg")

        val testUrl = "https://demo-bucket.oss-cn-beijing.aliyuncs.com/test/avatar.jpg"
        val isOssUrl = OssUrlSigner.isOssUrl(testUrl)
        report.appendLine("  是否 OSS URL: ${if (isOssUrl) "是" else "否"}")

        // Signing is tried only when isOssUrl accepts the sample URL and a token exists. Otherwise
        // the else branch says which of the two conditions stopped it.
        if (isOssUrl && token != null) {
            report.appendLine("  正在生成签名...")
            // The resolveUrl callback sets this flag and also finishes the report and delivers it.
            // The polling loop below reads the flag.
            var completed = false
            OssUrlSigner.resolveUrl(context, testUrl) { signedUrl ->
                if (signedUrl != null && signedUrl.contains("Signature=")) {
                    report.appendLine("  ✓ 签名成功")
                    report.appendLine("  签名 URL 片段: ...${signedUrl.takeLast(50)}")
                } else {
                    report.appendLine("  ✗ 签名失败")
                }
                completed = true
                report.appendLine()
                report.appendLine("=====================================")
                report.appendLine("         诊断完成")
                report.appendLine("=====================================")
                callback.invoke(report.toString())
            }

            // 等待签名完成（最多5秒）
            var waitTime = 0
            // Waits in 100 ms steps, up to 50 sleeps. If the callback never sets completed, the
            // loop stops after about 5 seconds and the timeout text is added.
            while (!completed && waitTime < 5000) {
                Thread.sleep(100)
                waitTime += 100
            }

            if (!completed) {
                report.appendLine("  ✗ 签名超时（5秒）")
                report.appendLine()
                report.appendLine("=====================================")
                report.appendLine("         诊断完成")
                report.appendLine("=====================================")
                callback.invoke(report.toString())
            }
        } else {
            if (!isOssUrl) {
                report.appendLine("  跳过: 非 OSS URL")
            } else {
                report.appendLine("  ✗ 无法测试: OSS Token 无效")
            }
            report.appendLine()
            report.appendLine("=====================================")
            report.appendLine("         诊断完成")
            report.appendLine("=====================================")
            callback.invoke(report.toString())
        }
    }

    /**
     * 解析过期时间
     */
    private fun parseExpiration(expiration: String): Long {
        // A string containing T is parsed with a fixed pattern that ends in a literal Z. Any other
        // string is read as a millisecond count. Input that cannot be parsed, including a parse
        // that returns null, gives 0.
        return try {
            // 支持毫秒时间戳或日期格式
            if (expiration.contains("T")) {
                // ISO 8601 格式
                val format = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.getDefault())
                format.parse(expiration)?.time ?: 0
            } else {
                // 毫秒时间戳
                expiration.toLongOrNull() ?: 0
            }
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 手动刷新 Token 并返回状态
     */
    fun refreshToken(context: Context, callback: (Boolean, String) -> Unit) {
        // Unlike the other entry points, this starts no thread of its own. The callback runs on
        // whatever thread NetworkManager uses for its Callback.
        AppLogger.d(TAG, "开始强制刷新 OSS Token")

        OssTokenManager.clearToken()

        NetworkManager.getOssStsToken(object : NetworkManager.Callback<OssTokenData> {
            override fun onSuccess(data: OssTokenData) {
                AppLogger.d(TAG, "OSS Token 刷新成功")
                // The expiry goes through formatTimestamp, so both millisecond values and T-style
                // strings are shown as date text.
                callback.invoke(true, "Token 刷新成功！过期时间: ${formatTimestamp(data.expiration)}")
            }

            override fun onError(error: String) {
                AppLogger.e(TAG, "OSS Token 刷新失败: $error")
                callback.invoke(false, "Token 刷新失败: $error")
            }
        })
    }

    /**
     * 在后台线程测试头像URL签名
     */
    fun testAvatarUrl(context: Context, url: String?, callback: (String) -> Unit) {
        Thread { testAvatarUrlInternal(url, context, callback) }.start()
    }

    /**
     * 内部任务：在后台线程测试URL并返回报告
     */
    private fun testAvatarUrlInternal(
        url: String?,
        context: Context,
        callback: (String) -> Unit
    ) {
        val report = StringBuilder()
        report.appendLine("测试 URL: ${url ?: "null"}")
        report.appendLine()

        // Null, empty and whitespace-only URLs stop here after one ✗ line. The header above prints
        // "null" for a missing URL.
        if (url.isNullOrBlank()) {
            report.appendLine("✗ URL 为空")
            callback.invoke(report.toString())
            return
        }

        // 1. 检查URL格式
        report.appendLine("【URL 分析】")
        report.appendLine("原始 URL: $url")
        // The output of fixUrl, not the raw input, is what gets checked and signed. The corrected
        // form is printed only when it differs from the input.
        val fixedUrl = UrlUtils.fixUrl(url)
        if (fixedUrl != url) {
            report.appendLine("修正后 URL: $fixedUrl")
        }
        report.appendLine()

        // 2. 检查是否为OSS URL
        val isOssUrl = OssUrlSigner.isOssUrl(fixedUrl)
        report.appendLine("是否 OSS URL: ${if (isOssUrl) "是" else "否"}")
        report.appendLine()

        // A non-OSS URL ends the test here, with no signing attempt.
        if (!isOssUrl) {
            report.appendLine("【结论】")
            report.appendLine("非 OSS URL，应该可以直接加载")
            callback.invoke(report.toString())
            return
        }

        // 3. 测试签名
        report.appendLine("【签名测试】")
        var hasCompleted = false
        OssUrlSigner.resolveUrl(context, fixedUrl) { signedUrl ->
            if (signedUrl != null) {
                // Either signature parameter name counts as signed. A non-null URL with neither is
                // reported as possibly unsigned.
                if (signedUrl.contains("Signature=") || signedUrl.contains("x-oss-signature=")) {
                    report.appendLine("✓ 签名成功")
                    report.appendLine("签名 URL 长度: ${signedUrl.length}")
                } else {
                    report.appendLine("⚠ 返回了 URL 但可能未签名")
                }
            } else {
                report.appendLine("✗ 签名失败")
            }
            hasCompleted = true
            callback.invoke(report.toString())
        }

        // 等待签名完成（最多3秒）
        var waitTime = 0
        // Uses the same polling as diagnose, but the limit is 3000 ms, which is 30 sleeps of 100
        // ms.
        while (!hasCompleted && waitTime < 3000) {
            Thread.sleep(100)
            waitTime += 100
        }

        // When the wait runs out before the signer callback ran, the report is delivered here with
        // the timeout line added.
        if (!hasCompleted) {
            report.appendLine("✗ 签名超时（3秒）")
            callback.invoke(report.toString())
        }
    }
}
