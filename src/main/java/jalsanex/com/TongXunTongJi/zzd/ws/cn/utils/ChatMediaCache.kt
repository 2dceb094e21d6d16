/*
 * Keeps downloaded chat media as files under the app cache directory, named by the SHA-256 of a
 * key, and keeps decoded bitmaps in an in-memory LRU. On a miss, getOrDownload and
 * ensureImageCached put the callback in the shared inFlight map, and only the caller that creates
 * the entry queues a fetch on the pool. fetch streams the response into a temporary file and
 * renames it into place. completeDownload then passes the file, or null on failure, to every
 * callback collected for that key.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object ChatMediaCache {

    private const val DIR_NAME = "chat_media"
    /**
     * Limit of 50 MiB (52,428,800 bytes), used both as the per-download size cap and as the byte
     * capacity of memCache.
     */
    private const val MAX_FILE_SIZE_BYTES = 50L * 1024 * 1024

    /**
     * Two worker threads, so at most two fetches run at once and the rest wait in the pool's
     * queue.
     */
    private val executor = Executors.newFixedThreadPool(2)

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    // Callbacks waiting for a running download, keyed by cache key
    private val inFlight: ConcurrentHashMap<String, MutableList<(File?) -> Unit>> = ConcurrentHashMap()

    /**
     * Capacity is counted in bitmap bytes through sizeOf, so up to 50 MiB of pixel data is held
     * before the least recently used entries are evicted.
     */
    private val memCache = object : LruCache<String, Bitmap>(MAX_FILE_SIZE_BYTES.toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun peekLocalFile(context: Context, urlOrKey: String): File? {
        val f = cacheFile(context, urlOrKey, ".bin")
        // A zero-length file counts as absent, so that key is downloaded again.
        return if (f.exists() && f.length() > 0) f else null
    }

    fun getOrDownload(context: Context, urlOrKey: String, callback: (File?) -> Unit) {
        val cached = peekLocalFile(context, urlOrKey)
        if (cached != null) {
            callback(cached)
            return
        }

        // putIfAbsent returns null only to the first caller, which then owns starting the
        // download; later callers get the existing list to join.
        val list = inFlight.putIfAbsent(urlOrKey, mutableListOf(callback))
        if (list != null) {
            // The identity check under the list's lock detects a list that completeDownload has
            // already removed, because a callback added to it would never be called; the caller
            // then retries and usually finds the finished file.
            val joined = synchronized(list) {
                if (inFlight[urlOrKey] === list) { list.add(callback); true } else false
            }
            if (!joined) getOrDownload(context, urlOrKey, callback)
            return
        }

        executor.execute { downloadFile(context, urlOrKey) }
    }

    fun getCachedImageFileIfExists(context: Context, key: String): File? {
        val f = cacheFile(context, key, ".img")
        return if (f.exists() && f.length() > 0) f else null
    }

    fun getBitmapFromMemCache(key: String): Bitmap? = memCache.get(key)

    fun putBitmapToMemCache(key: String, bitmap: Bitmap) {
        memCache.put(key, bitmap)
    }

    fun ensureImageCached(
        context: Context,
        key: String,
        signedUrl: String,
        callback: (File?) -> Unit
    ) {
        val cached = getCachedImageFileIfExists(context, key)
        if (cached != null) {
            callback(cached)
            return
        }

        val list = inFlight.putIfAbsent(key, mutableListOf(callback))
        if (list != null) {
            synchronized(list) {
                list.add(callback)
            }
            return
        }

        executor.execute { downloadImage(context, key, signedUrl) }
    }

    @JvmStatic fun downloadFile(context: Context, key: String) {
        // The key doubles as the URL here, so the .bin file is named by the hash of the URL
        // itself.
        val f = fetch(context, key, key, ".bin")
        completeDownload(key, f)
    }

    private fun downloadImage(context: Context, key: String, url: String) {
        val f = fetch(context, key, url, ".img")
        completeDownload(key, f)
    }

    private fun cacheFile(context: Context, key: String, ext: String): File {
        val dir = File(context.cacheDir, DIR_NAME)
        return File(dir, sha256(key) + ext)
    }

    private fun fetch(context: Context, key: String, url: String, ext: String): File? {
        val dest = cacheFile(context, key, ext)
        // Writing to a .tmp sibling and renaming means dest only appears once complete; the
        // finally deletes the temp file on every return path, failures included.
        val temp = File(dest.absolutePath + ".tmp")
        return try {
            temp.parentFile?.mkdirs()
            if (temp.exists()) temp.delete()
            if (!download(url, temp)) return null
            if (temp.length() <= 0) return null
            // The old file is deleted first so the rename has no existing target.
            if (dest.exists()) dest.delete()
            if (!temp.renameTo(dest)) return null
            dest
        } catch (e: Exception) {
            null
        } finally {
            if (temp.exists()) temp.delete()
        }
    }

    private fun download(url: String, dest: File): Boolean {
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { resp ->
            val body = resp.body
            if (!resp.isSuccessful || body == null) return false
            // contentLength is -1 when the server sends no length, which passes this check; the
            // running total below enforces the cap in that case.
            if (body.contentLength() > MAX_FILE_SIZE_BYTES) return false
            dest.outputStream().use { out ->
                body.byteStream().use { input ->
                    var total = 0L
                    val buf = ByteArray(8 * 1024)
                    while (true) {
                        val read = input.read(buf)
                        if (read <= 0) break
                        total += read
                        // Stops mid-stream once more than 50 MiB has arrived; fetch then deletes
                        // the partial temp file.
                        if (total > MAX_FILE_SIZE_BYTES) return false
                        out.write(buf, 0, read)
                    }
                }
                out.flush()
            }
        }
        return true
    }

    private fun completeDownload(key: String, file: File?) {
        val callbacks = inFlight[key] ?: return
        val snapshot = synchronized(callbacks) {
            // remove(key, callbacks) drops the entry only if it is still this list, and doing it
            // under the same lock as the join in getOrDownload means no callback can be added
            // after the snapshot.
            inFlight.remove(key, callbacks)
            callbacks.toList()
        }
        // Callbacks run outside the lock, on the download thread; a null file tells them the fetch
        // failed.
        snapshot.forEach { it(file) }
    }

    private fun sha256(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits from its high and low nibble, e.g. 0xAB gives
        // "a" then "b", for 64 characters; masking with 0xF discards the sign extension of
        // negative bytes.
        return buildString(digest.size * 2) {
            digest.forEach { byte ->
                append((byte.toInt() shr 4 and 0xF).toString(16))
                append((byte.toInt() and 0xF).toString(16))
            }
        }
    }
}
