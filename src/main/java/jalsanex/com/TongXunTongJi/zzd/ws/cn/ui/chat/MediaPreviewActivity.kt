/*
 * Shows chat media in a full-screen pager and plays video pages with ExoPlayer. onCreate builds a
 * list of PreviewMedia, either from a list extra or from a single path extra, and hands it to
 * MediaPreviewAdapter. It then selects the start page and keeps the title indicator in step as
 * pages change. prepareAndPlayVideoInto chooses a playable source with resolvePlayable, passes it
 * through OssUrlSigner, and builds the media source with buildDataSourceFactory, which caches
 * remote URLs in a process-wide SimpleCache. The lifecycle methods share the adapter's
 * currentHolder and selectedPosition: pausing or stopping releases the current page and sets the
 * position to -1, and onResume reselects activePosition when it finds -1.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import androidx.viewpager2.widget.ViewPager2
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.OssUrlSigner
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import java.io.File
import java.util.Locale
import okhttp3.OkHttpClient

class MediaPreviewActivity : BaseActivity() {

    private lateinit var viewPager: ViewPager2

    private lateinit var tvTitle: TextView

    /**
     * Built on first use and shared by every OkHttpDataSource factory this activity creates.
     */
    private val okHttpClient: OkHttpClient by lazy { OkHttpClient.Builder().build() }

    private var pagerAdapter: MediaPreviewAdapter? = null

    /**
     * Index of the page the user last chose; it survives pause and stop so onResume can select the
     * same page again.
     */
    private var activePosition: Int = 0

    /**
     * Starts false and becomes true only in onResume, so page-selected events fired while the
     * activity is not resumed are ignored.
     */
    internal var isActivityActive: Boolean = false

    companion object {
        private const val EXTRA_MEDIA_LIST = "media_list"
        private const val EXTRA_INDEX = "index"
        private const val EXTRA_PATH = "path"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_FALLBACK = "fallback"
        private const val EXTRA_IS_VIDEO = "is_video"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_preview)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        tvTitle = findViewById(R.id.tvTitle)
        viewPager = findViewById(R.id.viewPager)

        // A missing or empty list switches to single-item mode, which is built from the path,
        // title, fallback and is_video extras.
        val mediaList = intent.getParcelableArrayListExtra<PreviewMedia>(EXTRA_MEDIA_LIST)
        if (mediaList.isNullOrEmpty()) {
            val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
            val path = intent.getStringExtra(EXTRA_PATH)
            if (path.isNullOrBlank()) {
                ToastUtils.showText(this, "媒体地址为空")
                finish()
                return
            }
            val fallback = intent.getStringExtra(EXTRA_FALLBACK)
            // Either the explicit flag or a video file extension marks the item as a video.
            val isVideoByPath = intent.getBooleanExtra(EXTRA_IS_VIDEO, false) || isVideoPath(path)
            val singleList = ArrayList<PreviewMedia>().apply {
                add(
                    PreviewMedia(
                        id = 0L,
                        path = path,
                        isVideo = isVideoByPath,
                        fallback = fallback
                    )
                )
            }
            // Single-item mode registers no page callback because there is one page; the indicator
            // reads "1/1" unless a non-blank title replaces it.
            activePosition = 0
            pagerAdapter = MediaPreviewAdapter(this, singleList)
            viewPager.adapter = pagerAdapter
            pagerAdapter?.selectPosition(0)
            updateIndicator(0, 1)
            if (title.isNotBlank()) {
                tvTitle.text = title
            }
            return
        }
        // The list is non-empty here, so the range is valid; with 3 items an index of 7 becomes 2
        // and -1 becomes 0.
        val startIndex = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, mediaList.size - 1)
        activePosition = startIndex
        pagerAdapter = MediaPreviewAdapter(this, mediaList)
        viewPager.adapter = pagerAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (!isActivityActive) return
                // Skips repeat events for the page that is already active.
                if (activePosition == position) return
                activePosition = position
                pagerAdapter?.selectPosition(position)
                updateIndicator(position, mediaList.size)
            }
        })
        viewPager.setCurrentItem(startIndex, false)
        pagerAdapter?.selectPosition(startIndex)
        updateIndicator(startIndex, mediaList.size)
    }

    /**
     * 创建媒体数据源工厂
     * @param path 媒体路径
     * @param useCache 是否启用缓存
     * @return 数据源工厂
     */
    fun buildDataSourceFactory(path: String, useCache: Boolean): androidx.media3.datasource.DataSource.Factory {
        val trimmed = path.trim()
        val isRemote = trimmed.startsWith("http://") || trimmed.startsWith("https://")
        // 对于远程URL，如果启用了缓存，优先使用缓存
        if (useCache && isRemote) {
            // 使用OkHttpDataSource作为上游数据源
            val upstream = OkHttpDataSource.Factory(okHttpClient)
            // 进程内共享的本地缓存，首次使用时创建，大小上限200MB
            val cache = SimpleCacheHolder.cache ?: synchronized(SimpleCacheHolder.INSTANCE) {
                SimpleCacheHolder.cache ?: run {
                    val evictor = LeastRecentlyUsedCacheEvictor(209715200L)
                    val databaseProvider = StandaloneDatabaseProvider(applicationContext)
                    val dir = File(cacheDir, "exo_cache")
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    SimpleCache(dir, evictor, databaseProvider).also { SimpleCacheHolder.cache = it }
                }
            }
            return CacheDataSource.Factory()
                .setCache(cache)  // 设置本地缓存
                .setUpstreamDataSourceFactory(upstream)  // 设置上游数据源
                // FLAG_IGNORE_CACHE_ON_ERROR: 当缓存出错时忽略缓存，直接从网络获取
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
        // 对于本地文件或不需要缓存的情况，使用默认数据源工厂
        return DefaultDataSource.Factory(this)
    }

    private fun isVideoPath(path: String): Boolean {
        val normalized = path.substringBefore('?').substringBefore('#').lowercase(Locale.getDefault())
        return normalized.endsWith(".mp4") ||
            normalized.endsWith(".mov") ||
            normalized.endsWith(".avi") ||
            normalized.endsWith(".mkv") ||
            normalized.endsWith(".3gp")
    }

    /**
     * 准备并播放视频内容
     * @param playerView 播放器视图
     * @param progress 加载指示器
     * @param primary 主视频路径
     * @param fallback 备用视频路径
     * @return ExoPlayer实例，如果准备失败返回null
     */
    fun prepareAndPlayVideoInto(
        playerView: PlayerView,
        progress: ProgressBar,
        primary: String,
        fallback: String?
    ): ExoPlayer? {
        setLoadingVisible(progress, true)
        // Each call creates a new player that the caller owns and must release; only when no
        // source is found is it released here and null returned.
        val player = ExoPlayer.Builder(this).build()
        playerView.player = player
        playerView.keepScreenOn = true
        playerView.setControllerAutoShow(false)
        playerView.setControllerHideOnTouch(true)
        playerView.setControllerShowTimeoutMs(2000)
        playerView.hideController()
        val picked = resolvePlayable(primary, fallback)
        if (picked == null) {
            setLoadingVisible(progress, false)
            ToastUtils.showText(this, "本地视频不存在")
            player.release()
            playerView.player = null
            return null
        }
        val resolvedPath = picked.first
        val needSign = picked.second
        // The second value of the pair doubles as useCache, so remote sources are cached and local
        // ones are not.
        OssUrlSigner.resolveUrl(this, resolvedPath) { resolvedUrl ->
            runOnUiThread {
                // 检查Activity是否已关闭
                if (isFinishing || isDestroyed) {
                    setLoadingVisible(progress, false)
                    return@runOnUiThread
                }
                // A null result from the signer falls back to the unsigned path.
                val finalUrl = resolvedUrl ?: resolvedPath
                playerView.player = player
                val mediaSource = ProgressiveMediaSource.Factory(buildDataSourceFactory(finalUrl, needSign))
                    .createMediaSource(MediaItem.fromUri(finalUrl))
                player.setMediaSource(mediaSource)
                player.prepare()  // 准备播放
                player.playWhenReady = true  // 准备好后自动播放
            }
        }
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // BUFFERING shows the spinner, READY hides it and reveals the controls, and IDLE
                // or ENDED only hide it.
                when (state) {
                    Player.STATE_BUFFERING -> {
                        setLoadingVisible(progress, true)
                    }
                    Player.STATE_READY -> {
                        setLoadingVisible(progress, false)
                        playerView.showController()
                    }
                    else -> {
                        setLoadingVisible(progress, false)
                    }
                }
            }

            override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                setLoadingVisible(progress, false)
                // The player's own error text is shown when present, and the generic message
                // otherwise.
                val msg = error.message ?: "视频播放失败"
                ToastUtils.showText(this@MediaPreviewActivity, msg)
            }
        })
        return player
    }

    private fun resolvePlayable(primary: String, fallback: String?): Pair<String, Boolean>? {
        val trimmed = primary.trim()
        // 优先检查本地文件
        if (!trimmed.startsWith("http://") &&
            !trimmed.startsWith("https://") &&
            !trimmed.startsWith("content://") &&
            !trimmed.startsWith("file://")
        ) {
            val file = File(trimmed)
            if (file.exists()) return Pair(trimmed, false)
        }
        // 解析file://路径并检查文件是否存在
        if (trimmed.startsWith("file://")) {
            val path = Uri.parse(trimmed).path
            path?.let {
                if (!it.isBlank() && File(it).exists()) {
                    return Pair(trimmed, false)
                }
            }
        }
        // 远程地址优先使用fallback
        val fb = fallback?.trim().orEmpty()
        if (fb.startsWith("http://") || fb.startsWith("https://")) {
            return Pair(fb, true)
        }
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return Pair(trimmed, true)
        }
        if (trimmed.startsWith("content://")) {
            return Pair(trimmed, false)
        }
        return null
    }

    fun setLoadingVisible(progress: ProgressBar, visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
        progress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateIndicator(position: Int, total: Int) {
        // Callers in this class always pass a total of 1 or more, so the "预览" branch is a guard
        // only.
        if (total <= 0) {
            tvTitle.text = "预览"
            return
        }
        // Position 0 of 5 displays "1/5".
        tvTitle.text = "${position + 1}/$total"
    }

    override fun onDestroy() {
        // Releases every holder the adapter has bound, not just the current one, and resets the
        // adapter's selection state.
        super.onDestroy()
        // 释放所有已绑定的视图项
        pagerAdapter?.let { adapter ->
            val holders = adapter.boundHolders
            holders.forEach { it.release() }
            holders.clear()
            adapter.currentHolder = null
            adapter.selectedPosition = -1
        }
        pagerAdapter = null
    }

    override fun onPause() {
        super.onPause()
        // The flag is cleared first, so page swipes while paused do not start playback.
        isActivityActive = false
        // 只释放当前播放器，保留其他Holder
        pagerAdapter?.let { adapter ->
            adapter.currentHolder?.release()
            adapter.currentHolder = null
            // -1 is the marker onResume checks to decide whether to reselect.
            adapter.selectedPosition = -1
        }
    }

    override fun onResume() {
        super.onResume()
        isActivityActive = true
        // The page shown before pause or stop was released there, so it is selected again here.
        pagerAdapter?.let { adapter ->
            if (adapter.selectedPosition == -1) {
                adapter.selectPosition(activePosition)
            }
        }
    }

    /**
     * Activity停止时释放播放器资源
     */
    override fun onStop() {
        // After onPause, currentHolder is usually already null, so this release only acts if a
        // page was selected again between pause and stop.
        super.onStop()
        // 确保在Activity停止时释放播放器资源，避免在后台继续播放
        pagerAdapter?.let { adapter ->
            // 释放当前播放器的资源
            adapter.currentHolder?.release()
            adapter.currentHolder = null
            adapter.selectedPosition = -1
        }
    }

}
