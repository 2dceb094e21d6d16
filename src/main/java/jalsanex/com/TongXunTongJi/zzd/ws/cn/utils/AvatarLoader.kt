/*
 * Loads avatar images into ImageViews through Glide and picks a request style from the current
 * network type: cache-only when there is no network, a 64 px thumbnail when the network is weak,
 * and a full load otherwise. The public load entry first checks the URL and the view tag. It then
 * resolves OSS URLs to signed URLs asynchronously and passes the result to loadWithStrategy, which
 * calls one of the three loaders. Those loaders share buildRequestOptions and one bitmap listener.
 * The listener records or clears entries in the shared corruptedUrls set and starts a background
 * disk-cache clear when a decode failure is seen.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource

import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.widget.ImageView
import androidx.annotation.DrawableRes

import jalsanex.com.TongXunTongJi.zzd.ws.cn.R

import com.bumptech.glide.Glide

/**
 * 头像加载器
 * 针对头像场景做了轻量级 Glide 策略：
 * 1. 支持 RoundedCorners 变换
 * 2. 默认占位图
 * 3. 自动处理签名 URL
 */
object AvatarLoader {
    private const val TAG = "AvatarLoader"
    /**
     * View-tag key whose value is either the last URL requested for that ImageView or the literal
     * "placeholder" after a blank URL, and load compares against it to skip repeat work.
     */
    private const val TAG_AVATAR_URL = R.id.avatar_url 
    private const val THUMBNAIL_SIZE = 64
    private const val DEFAULT_CORNER_RADIUS_DP = 8
    
    /**
     * 记录已知损坏的原始URL，避免重复尝试
     */
    private val corruptedUrls = mutableSetOf<String>()

    /**
     * Circular wins over any radius. A positive radius gives CenterCrop followed by
     * RoundedCorners, so the corners are cut from the already cropped square. Zero or less gives a
     * plain CenterCrop.
     */
    private fun buildRequestOptions(
        radiusPx: Int,
        placeholder: Int,
        circular: Boolean = false
    ): RequestOptions {
        var options = if (circular) {
            RequestOptions().transform(CircleCrop())
        } else if (radiusPx > 0) {
            RequestOptions().transform(
                CenterCrop(),
                RoundedCorners(radiusPx)
            )
        } else {
            RequestOptions().transform(CenterCrop())
        }
        // The same drawable is used while loading and on failure, so a failed request looks like
        // an empty avatar.
        return options.placeholder(placeholder).error(placeholder)
    }
    
    /**
     * originalUrl is the unsigned URL, so the memory-cache key and the corruptedUrls entry stay
     * the same however the request URL was signed.
     */
    private fun createBitmapListener(originalUrl: String, imageView: ImageView): RequestListener<Bitmap> {
        return object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                AppLogger.e(TAG, "Failed to load avatar: $originalUrl", e)
                // 检测图片解码错误（文件损坏）
                if (isCorruptedImageError(e)) {
                    handleCorruptedImage(imageView.context, originalUrl)
                }
                // Returning false lets Glide go on to show the error drawable in the target.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // 成功加载，从损坏集合中移除（如果之前标记过）
                corruptedUrls.remove(originalUrl)
                
                // 缓存到内存缓存
                ChatMediaCache.putBitmapToMemCache(originalUrl, resource)
                
                // Returning false leaves Glide to set the bitmap into the ImageView itself.
                return false
            }
        }
    }
    
    /**
     * 处理损坏的图片
     */
    private fun handleCorruptedImage(context: Context, url: String) {
        AppLogger.w(TAG, "Detected corrupted image, marking for retry: $url")
        
        // 标记损坏URL（避免立即重试）
        corruptedUrls.add(url)
        
        // 后台清除磁盘缓存（Glide 的磁盘缓存清理必须在后台线程调用）
        try {
            // A new thread is started because Glide's clearDiskCache must not run on the main
            // thread, and this listener runs there.
            Thread { clearDiskCache(context) }.start()
        } catch (e: Exception) {
            AppLogger.e(TAG, "Failed to start cache clearing thread", e)
        }
    }

    /**
     * Clears Glide's whole disk cache, not just one URL. Called on the main thread, it throws and
     * catches its own exception, so the only effect is a log line.
     */
    @JvmStatic fun clearDiskCache(context: Context) {
                try {
                    val glide = Glide.get(context)
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // 在主线程，需要在后台线程执行
                        throw IllegalArgumentException("You must call this method on a background thread")
                    } else {
                        // 已在后台线程
                        glide.clearDiskCache()
                    }
                } catch (e: Exception) {
                    AppLogger.e(TAG, "Failed to clear disk cache", e)
                }
    }
    
    /**
     * 判断是否为图片解码错误
     */
    private fun isCorruptedImageError(e: GlideException?): Boolean {
        if (e == null) return false
        
        // The root-cause message is used only when the top-level message is null. If both are null
        // the text becomes empty and the result is false.
        val message = e.message ?: run {
            // 收集根因异常
            val rootCauses = e.rootCauses
            rootCauses.firstOrNull()?.message
        } ?: ""
        // The checks are case-sensitive substring matches. A message such as "Failed to decode
        // image" matches, but "DECODE" would not.
        return message.contains("decode") || 
               message.contains("corrupt") || 
               message.contains("Failed to decode") ||
               message.contains("ImageDecoder")
    }

    /**
     * 正常加载
     */
    private fun loadNormal(
        context: Context,
        imageView: ImageView,
        originalUrl: String,
        loadUrl: String,
        radiusPx: Int,
        placeholder: Int,
        circular: Boolean
    ) {
        val options = buildRequestOptions(radiusPx, placeholder, circular)
        try {
            // AUTOMATIC lets Glide pick what to write to disk for this remote source, and
            // dontAnimate avoids a crossfade when the view is reused.
            Glide.with(context).asBitmap().load(loadUrl).apply(options).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().listener(createBitmapListener(originalUrl, imageView)).into(imageView)
        } catch (e: Exception) {
            AppLogger.e(TAG, "loadNormal error", e)
            imageView.setImageResource(placeholder)
        }
    }

    /**
     * 离线状态：只加载内存/磁盘缓存，绝对不触发网络
     */
    private fun loadOffline(
        context: Context,
        imageView: ImageView,
        originalUrl: String,
        loadUrl: String,
        radiusPx: Int,
        placeholder: Int,
        circular: Boolean
    ) {
        // With onlyRetrieveFromCache the request fails instead of going to the network when
        // neither memory nor disk holds the image, and the error placeholder then stays.
        val options = buildRequestOptions(radiusPx, placeholder, circular).onlyRetrieveFromCache(true)
        try {
            Glide.with(context).asBitmap().load(loadUrl).apply(options).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate().listener(createBitmapListener(originalUrl, imageView)).into(imageView)
        } catch (e: Exception) {
            AppLogger.e(TAG, "loadOffline error", e)
            imageView.setImageResource(placeholder)
        }
    }

    /**
     * 弱网状态：加载缩略图
     */
    private fun loadThumbnail(
        context: Context,
        imageView: ImageView,
        originalUrl: String,
        loadUrl: String,
        radiusPx: Int,
        placeholder: Int,
        circular: Boolean
    ) {
        // override fixes the decode size at 64×64 px whatever the view size, which lowers the
        // bytes decoded.
        val options = buildRequestOptions(radiusPx, placeholder, circular).override(THUMBNAIL_SIZE, THUMBNAIL_SIZE)
        try {
            // thumbnail(0.25f) first runs the same request at a quarter of the size, here 16×16
            // px, and shows it until the 64 px image arrives.
            Glide.with(context).asBitmap().load(loadUrl).apply(options).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).thumbnail(0.25f).dontAnimate().listener(createBitmapListener(originalUrl, imageView)).into(imageView)
        } catch (e: Exception) {
            AppLogger.e(TAG, "loadThumbnail error", e)
            imageView.setImageResource(placeholder)
        }
    }

    /**
     * 根据网络类型选择加载策略（private 内部使用）
     */
    private fun loadWithStrategy(
        context: Context,
        imageView: ImageView,
        originalUrl: String,
        loadUrl: String,
        networkType: NetworkUtils.NetworkType,
        radiusPx: Int,
        placeholder: Int,
        circular: Boolean
    ) {
        // The when covers every constant it names, and each path gets identical options apart from
        // the cache-only flag or the size override.
        when (networkType) {
            NetworkUtils.NetworkType.NONE -> {
                loadOffline(context, imageView, originalUrl, loadUrl, radiusPx, placeholder, circular)
            }
            NetworkUtils.NetworkType.WEAK -> {
                loadThumbnail(context, imageView, originalUrl, loadUrl, radiusPx, placeholder, circular)
            }
            NetworkUtils.NetworkType.NORMAL -> {
                loadNormal(context, imageView, originalUrl, loadUrl, radiusPx, placeholder, circular)
            }
        }
    }

    /**
     * 清除损坏URL标记（用于手动重试）
     */
    fun clearCorruptedUrls() {
        // After this, a URL that failed decoding is tried again on its next load, provided the
        // view tag no longer holds that URL.
        corruptedUrls.clear()
    }

    /**
     * 加载头像
     */
    fun load(
        context: Context,
        imageView: ImageView,
        url: String?,
        cornerRadiusDp: Int = DEFAULT_CORNER_RADIUS_DP,
        @DrawableRes placeholder: Int = R.drawable.default_avatar,
        circular: Boolean = false
    ) {
        // 判空
        if (url.isNullOrBlank()) {
            // The sentinel stops repeated blank binds from resetting the drawable every time.
            if (imageView.getTag(TAG_AVATAR_URL) != "placeholder") {
                imageView.setImageResource(placeholder)
                imageView.setTag(TAG_AVATAR_URL, "placeholder")
            }
            return
        }
        
        // 防抖/复用校验
        if (imageView.getTag(TAG_AVATAR_URL) == url) return

        // The tag is set before any async step, so the signing callback can tell whether the view
        // has since been rebound.
        imageView.setTag(TAG_AVATAR_URL, url)
        
        // 检查是否为已知损坏URL
        if (corruptedUrls.contains(url)) {
            AppLogger.d(TAG, "Skipping corrupted URL: $url")
            // A skipped URL keeps its tag, so later calls with the same URL return at the tag
            // check above and do not reach this branch.
            imageView.setImageResource(placeholder)
            return
        }

        // 先重置ImageView，避免显示旧内容
        try {
            // Cancels any in-flight request for this view so an older result cannot land after the
            // new one.
            Glide.with(context).clear(imageView)
        } catch (e: Exception) {
            // ignore
        }
        imageView.setImageResource(placeholder)

        // 检查网络状态
        val networkType = NetworkUtils.getNetworkType(context)
        // With density 2.75 and the default 8 dp, this gives 22.0 and then 22 px. With density
        // 2.625 it gives 21. toInt truncates toward zero.
        val radiusPx = if (!circular && cornerRadiusDp > 0) {
            (cornerRadiusDp * context.resources.displayMetrics.density).toInt()
        } else 0

        // 检查是否是 OSS 私有 URL，如果是则异步签名
        if (OssUrlSigner.isOssUrl(url)) {
            // networkType and radiusPx were captured before signing, so the strategy reflects the
            // network at call time, not at callback time.
            OssUrlSigner.resolveUrl(context, url) { signedUrl ->
                // 在主线程更新 UI
                imageView.post {
                    // 校验 Tag
                    if (imageView.getTag(TAG_AVATAR_URL) != url) return@post
                    // Glide refuses requests for a destroyed Activity, so the callback stops early
                    // in that case.
                    if (context is android.app.Activity && context.isDestroyed) return@post
                    
                    // If signing yields null, the unsigned URL is requested as is.
                    val loadUrl = signedUrl ?: url
                    loadWithStrategy(context, imageView, url, loadUrl, networkType, radiusPx, placeholder, circular)
                }
            }
        } else {
            // Plain URLs are loaded at once, with the same value as both cache key and request
            // URL.
            loadWithStrategy(context, imageView, url, url, networkType, radiusPx, placeholder, circular)
        }
    }
    
    /**
     * 预加载头像
     */
    fun preload(context: Context, url: String?) {
        if (url.isNullOrBlank()) return
        
        val networkType = NetworkUtils.getNetworkType(context)
        // Preloading is skipped entirely when offline, since nothing could be fetched.
        if (networkType == NetworkUtils.NetworkType.NONE) return
        
        // 预加载也需要签名
        if (OssUrlSigner.isOssUrl(url)) {
            OssUrlSigner.resolveUrl(context, url) { signedUrl ->
                val loadUrl = signedUrl ?: url
                try {
                    // This builder does not call asBitmap and sets DiskCacheStrategy.NONE, so it
                    // is a separate request from the one load builds, and nothing it fetches is
                    // written to disk. Failures are swallowed.
                    val builder = Glide.with(context).load(loadUrl).diskCacheStrategy(DiskCacheStrategy.NONE)
                    builder.preload()
                } catch (e: Exception) { }
            }
        } else {
            try {
                val builder = Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.NONE)
                builder.preload()
            } catch (e: Exception) { }
        }
    }
    
    /**
     * 批量预加载
     */
    fun preloadAll(context: Context, urls: List<String>) {
        val networkType = NetworkUtils.getNetworkType(context)
        if (networkType == NetworkUtils.NetworkType.NONE) return
        
        // distinct runs before the blank filter, so a list like ["a", "a", " "] leads to one
        // preload of "a". Each preload call reads the network type again.
        urls.distinct().filter { it.isNotBlank() }.forEach { preload(context, it) }
    }
}
