/*
 * Turns plain Alibaba Cloud OSS links into time-limited presigned links and hands the result to a
 * callback. resolveUrl screens out blank, non-OSS and already signed input on the caller's thread.
 * It then checks a database cache keyed by the raw URL on a new thread, and on a miss falls
 * through to generateAndCacheSignedUrl. That method takes an STS token from OssTokenManager or
 * NetworkManager, signs through signUrl and buildOssClient, and stores the link with
 * saveToDatabaseCache. resolveUrlForced skips the cache lookup and clears the token and cached row
 * first; token or presign failures hand back the raw URL.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import android.net.Uri
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.OssTokenManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.SignedUrlCache
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.OssTokenData
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import java.util.Locale

/**
 * OSS 预签名 URL 工具
 */
object OssUrlSigner {

    private const val TAG = "OssUrlSigner"

    /**
     * 如果 url 是 OSS 链接并且没有签名参数，则异步返回已签名的链接
     * 签名逻辑在独立子线程中执行
     * @param rawUrl 原始URL
     * @param expiresSeconds 链接有效期（秒），默认 1 小时
     */
    fun resolveUrl(context: Context, rawUrl: String?, expiresSeconds: Long = 3600, callback: (String?) -> Unit) {
        // 1. 基础判空
        if (rawUrl.isNullOrBlank()) {
            // Only null or blank input yields null; the other early exits return the input
            // unchanged.
            callback(null)
            return
        }

        // 2. 快速过滤，非 OSS 链接直接返回
        if (!isOssUrl(rawUrl)) {
            // These early exits call back synchronously on the caller's thread, while the signing
            // path calls back from a worker thread, so callers must not rely on either.
            callback(rawUrl)
            return
        }
        
        // 3. 已有签名参数直接返回
        if (isAlreadySigned(rawUrl)) {
            callback(rawUrl)
            return
        }

        // 4. 开启子线程执行查缓存/生成签名逻辑
        Thread {
            // 查数据库缓存
            try {
                val db = DatabaseManager.getDatabase(context)
                val cached = db.signedUrlCacheDao().getSignedUrl(rawUrl)
                val now = System.currentTimeMillis()
                
                // The comparison is strict, so a row expiring exactly now counts as stale. The
                // cached link is returned whatever expiresSeconds this call asked for.
                if (cached != null && cached.expiresAt > now) {
                    // 缓存命中且未过期，直接返回
                    AppLogger.d(TAG, "Using cached signed URL for $rawUrl (expires in ${(cached.expiresAt - now) / 1000}s)")
                    callback(cached.signedUrl)
                    return@Thread
                }
                
                // 缓存失效或过期，生成新签名
                generateAndCacheSignedUrl(context, rawUrl, expiresSeconds, callback)
                
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to query signed URL cache", e)
                // 缓存查询失败，仍然尝试生成签名
                generateAndCacheSignedUrl(context, rawUrl, expiresSeconds, callback)
            }
        }.start()
    }

    /**
     * 强制刷新 OSS 签名 URL
     * 会绕过缓存直接生成新签名
     */
    fun resolveUrlForced(context: Context, rawUrl: String?, expiresSeconds: Long = 3600, callback: (String?) -> Unit) {
        // There is no isAlreadySigned check here, so a signed OSS link is re-signed from its path
        // with the query dropped.
        if (rawUrl.isNullOrBlank()) {
            callback(null)
            return
        }
        if (!isOssUrl(rawUrl)) {
            callback(rawUrl)
            return
        }
        AppLogger.d(TAG, "Forced refresh signed URL for: $rawUrl")
        // 清除 token 缓存，强制拉取新 token → 新签名
        OssTokenManager.clearToken()
        Thread {
            // 1. 先删除旧缓存
            try {
                val db = DatabaseManager.getDatabase(context)
                // Failures of this delete are ignored so the refresh still goes ahead.
                db.signedUrlCacheDao().delete(rawUrl)
            } catch (_: Exception) {}
            // 2. 请求新 token 并生成新签名
            NetworkManager.getOssTokenWithCache(object : NetworkManager.Callback<OssTokenData> {
                override fun onSuccess(data: OssTokenData) {
                    AppLogger.d(TAG, "Forced refresh: got new STS token, expiration=${data.expiration}")
                    val signed = signUrl(context, rawUrl, data, expiresSeconds)
                    if (signed != null) {
                        saveToDatabaseCache(context, rawUrl, signed, expiresSeconds)
                    }
                    // A presign failure still yields a usable, if unsigned, link.
                    callback(signed ?: rawUrl)
                }

                override fun onError(error: String) {
                    AppLogger.e(TAG, "Forced refresh: failed to get OSS token: $error")
                    callback(rawUrl)  // 失败则返回原始 URL
                }
            })
        }.start()
    }

    /**
     * 直接签名（在当前线程执行，调用者需要在子线程调用）
     */
    private fun signUrl(context: Context, rawUrl: String, token: OssTokenData, expiresSeconds: Long): String? {
        // The bucket comes from the token rather than from the URL host, so only the path of
        // rawUrl matters here.
        val objectKey = extractObjectKey(rawUrl) ?: return null
        return try {
            buildOssClient(context, token).presignConstrainedObjectURL(token.bucket, objectKey, expiresSeconds)
        } catch (e: Exception) {
            AppLogger.e(
                TAG,
                "Failed to presign OSS url. rawUrl=$rawUrl objectKey=$objectKey",
                e
            )
            null
        }
    }

    /**
     * 将新签名 URL 写入 SQLite 缓存表
     */
    fun saveToDatabaseCache(context: Context, rawUrl: String, signedUrl: String, expiresSeconds: Long) {
        // The write runs on its own thread, so a caller's callback may fire before the row exists.
        Thread {
            try {
                val database = DatabaseManager.getDatabase(context)
                val now = System.currentTimeMillis()
                // 缓存有效期取签名有效期的 90%（单位毫秒）
                val cache = SignedUrlCache(rawUrl, signedUrl, 900L * expiresSeconds + now, now)
                database.signedUrlCacheDao().insert(cache)
                AppLogger.d(TAG, "Saved signed URL to cache: $rawUrl (expires in ${expiresSeconds}s)")
                // Pruning uses the same now as the new row, whose expiresAt lies ahead of it.
                database.signedUrlCacheDao().deleteExpired(now)
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to save signed URL cache", e)
            }
        }.start()
    }

    private fun isAlreadySigned(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        // Lowercasing with Locale.ROOT makes the match case-insensitive on any device locale; the
        // substrings may appear anywhere in the URL.
        val s = url.lowercase(Locale.ROOT)
        return s.contains("signature=") ||
            s.contains("ossaccesskeyid=") ||
            s.contains("x-oss-signature=") ||
            s.contains("security-token=") ||
            s.contains("x-oss-security-token=")
    }

    fun isOssUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val host = try {
            Uri.parse(url).host
        } catch (e: Exception) {
            null
        }
        // Only the host suffix is tested, so "x.oss-cn-region.aliyuncs.com" qualifies, while a
        // string without scheme and "//" has no host and counts as non-OSS.
        return host != null && host.isNotBlank() && host.endsWith("aliyuncs.com")
    }

    private fun buildOssClient(context: Context, token: OssTokenData): OSS {
        val credentialProvider = object : OSSFederationCredentialProvider() {
            // The provider hands out the same fixed token fields on every call and never refreshes
            // them.
            override fun getFederationToken(): OSSFederationToken {
                return OSSFederationToken(
                    token.accessKeyId,
                    token.accessKeySecret,
                    token.securityToken,
                    token.expiration
                )
            }
        }

        // 15 s connect and socket timeouts, at most 3 concurrent requests and a single retry.
        val conf = ClientConfiguration().apply {
            connectionTimeout = 15000
            socketTimeout = 15000
            maxConcurrentRequest = 3
            maxErrorRetry = 1
        }

        val endpoint = extractPureEndpoint(token.ossUrl, token.bucket)
        AppLogger.d(TAG, "buildOssClient: ossUrl=${token.ossUrl}, bucket=${token.bucket}, endpoint=$endpoint")

        // A new client is built for every signature.
        return OSSClient(context.applicationContext, endpoint, credentialProvider, conf)
    }

    private fun extractObjectKey(url: String): String? {
        return try {
            val uri = Uri.parse(url)
            val path = uri.path ?: return null
            path.trimStart('/').takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }

    private fun extractPureEndpoint(ossUrl: String, bucket: String): String {
        try {
            val uri = Uri.parse(ossUrl)
            var host = uri.host ?: return ossUrl
            // 如果 host 以 "bucket." 开头，去掉 bucket 前缀
            if (host.startsWith("$bucket.")) {
                host = host.substring(bucket.length + 1)
            }
            // A scheme-relative form such as "//host" falls back to https.
            val scheme = uri.scheme ?: "https"
            return "$scheme://$host"
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to extract endpoint from $ossUrl", e)
        }
        // On a missing host or a parse error, ossUrl is used unchanged as the endpoint.
        return ossUrl
    }

    /**
     * 清除某条 URL 的签名缓存
     * 传入原始 rawUrl（不带签名的 OSS 地址）
     */
    fun invalidateCache(context: Context, rawUrl: String) {
        Thread {
            try {
                val db = DatabaseManager.getDatabase(context)
                // The key must match the raw URL string exactly as passed to resolveUrl.
                db.signedUrlCacheDao().delete(rawUrl)
                AppLogger.d(TAG, "Invalidated signed URL cache for: $rawUrl")
            } catch (e: Exception) {
                AppLogger.e(TAG, "Failed to invalidate signed URL cache", e)
            }
        }.start()
    }
    
    /**
     * 生成新签名并写入缓存
     */
    private fun generateAndCacheSignedUrl(context: Context, rawUrl: String, expiresSeconds: Long, callback: (String?) -> Unit) {
        // 尝试使用缓存的 token
        val cachedToken = OssTokenManager.getToken()
        // The token is used as returned; any expiry check is left to OssTokenManager.getToken.
        if (cachedToken != null) {
            AppLogger.d(TAG, "Using cached STS token for signing, expiration=${cachedToken.expiration}")
            // Signing runs on the calling thread, which is the worker thread when called from
            // resolveUrl.
            val signed = signUrl(context, rawUrl, cachedToken, expiresSeconds)
            if (signed != null) {
                saveToDatabaseCache(context, rawUrl, signed, expiresSeconds)
            }
            callback(signed ?: rawUrl)
            return
        }
        
        // Token 缓存失效，请求新 token
        AppLogger.d(TAG, "No valid STS token in cache, fetching new one")
        // The thread this callback runs on is decided by NetworkManager.
        NetworkManager.getOssTokenWithCache(object : NetworkManager.Callback<OssTokenData> {
            override fun onSuccess(data: OssTokenData) {
                AppLogger.d(TAG, "Got new STS token, expiration=${data.expiration}")
                val signed = signUrl(context, rawUrl, data, expiresSeconds)
                if (signed != null) {
                    saveToDatabaseCache(context, rawUrl, signed, expiresSeconds)
                }
                callback(signed ?: rawUrl)
            }
            
            override fun onError(error: String) {
                AppLogger.e(TAG, "Failed to get OSS token for signing: $error")
                callback(rawUrl)  // 失败则返回原始 URL
            }
        })
    }
}
