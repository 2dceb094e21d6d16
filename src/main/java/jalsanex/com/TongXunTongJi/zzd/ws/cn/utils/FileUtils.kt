/*
 * Copies the content behind a Uri into the app cache directory under the provider's display name
 * and returns that cache file, or null on failure. toCacheFileName strips path parts first, and a
 * canonical-parent check rejects any name that still resolves outside the cache directory.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * 文件工具类
 */
object FileUtils {
    private const val TAG = "FileUtils"

    /**
     * 从 Uri 获取文件对象
     */
    fun getFileFromUri(context: Context, uri: Uri): File? {
        // Falls back to temp_file when the query gives no cursor, no row or no display-name
        // column.
        val fileName = context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (cursor.moveToFirst() && nameIndex >= 0) {
                cursor.getString(nameIndex)
            } else null
        } ?: "temp_file"

        // Equal display names map to the same cache path, so a later copy overwrites an earlier
        // one.
        val tempFile = File(context.cacheDir, toCacheFileName(fileName))
        try {
            if (tempFile.canonicalFile.parentFile != context.cacheDir.canonicalFile) {
                AppLogger.e(TAG, "Invalid file name from URI: $fileName")
                return null
            }
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output)
                }
            }
            return tempFile
        } catch (e: Exception) {
            AppLogger.e(TAG, "Error converting file from URI", e)
            return null
        }
    }

    /**
     * Keeps only the last path segment, so a/b/c.jpg becomes c.jpg; an empty result, . or ..
     * becomes temp_file.
     */
    private fun toCacheFileName(name: String): String {
        val baseName = File(name).name
        return if (baseName.isEmpty() || baseName == "." || baseName == "..") "temp_file" else baseName
    }
}
