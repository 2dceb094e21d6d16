/*
 * Holds a file record read from snake_case JSON keys and derives a display name from it.
 * getCleanFileName strips an upload prefix from baseName using the companion regex, then falls
 * back to the last segment of fileName, else returns null.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

data class FileModel(
    val id: Int,
    @SerializedName("file_name") val fileName: String?,
    @SerializedName("base_name") val baseName: String? = null,
    @SerializedName("file_path") val filePath: String?,
    @SerializedName("path") val path: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("file_size") val fileSize: Long?,
    @SerializedName("file_type") val fileType: String?,
    @SerializedName("file_duration") val fileDuration: Int? = null,
    @SerializedName("duration") val duration: Int? = null
) {
    companion object {
        // OSS文件名格式: yymmdd_hash_random_originalname
        // 匹配规则: 6位日期_10-16位小写hash_8-12位字母数字_(后续所有字符)
        private val OSS_PREFIX_PATTERN = Regex("""^\d{6}_[a-f0-9]{10,16}_[A-Za-z0-9]{8,12}_(.+)$""")
    }

    private fun filterOssPrefix(name: String): String {
        // matchEntire needs the whole name to fit, so 123456_abcdef0123_Ab12Cd34_report.pdf yields
        // report.pdf, while any mismatch keeps the name unchanged.
        val match = OSS_PREFIX_PATTERN.matchEntire(name)

        return if (match != null) {
            match.groupValues[1]  // 返回原始文件名部分
        } else {
            name  // 不符合OSS格式，返回原始文件名
        }
    }

    fun getCleanFileName(): String? {
        // 优先使用去除前缀后的 baseName，再兜底使用 fileName 路径的最后一段
        val cleanBaseName = baseName?.let { filterOssPrefix(it) }
        if (!cleanBaseName.isNullOrBlank()) return cleanBaseName

        // For a/b/c.txt this returns c.txt; a trailing slash leaves a blank segment, which is
        // skipped.
        fileName?.substringAfterLast('/')?.takeIf { it.isNotBlank() }?.let { return it }

        return null
    }
}
