// Replacement for the app's backend (HTTP API + WebSocket + OSS-style object store), in memory, for tests and the start command.
// This file: JSON, time, form/query/multipart parsing, MIME types and QR PNG helpers.
package stubs.server

import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone
import javax.imageio.ImageIO

/** Default Gson: escapes `<`/`>` as \u003c/\u003e (no literal `<div>` in any body) and omits nulls. */
val gson = Gson()

/** A business error: answered as `{"code":code,"message":message}` with HTTP 200. */
class ApiError(val code: Int, message: String) : Exception(message)

fun fail(message: String, code: Int = 0): Nothing = throw ApiError(code, message)

/** Beijing time, as the app reads the backend's times (DateUtils parses them in Asia/Shanghai). */
fun timeAt(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date(millis))
fun now(): String = timeAt(System.currentTimeMillis())
fun utcIso(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

/** Lenient URL decoding; with [plusIsSpace] false a '+' stays '+' (query strings are built unencoded by the client). */
fun pct(s: String, plusIsSpace: Boolean = false): String =
    try { URLDecoder.decode(if (plusIsSpace) s else s.replace("+", "%2B"), "UTF-8") } catch (e: Exception) { s }

/** Query parser; a leading '?' in a name is dropped (the WebSocket URL is `/chat??token=...`). */
fun parseQuery(raw: String?, plusIsSpace: Boolean = false): Map<String, String> {
    if (raw.isNullOrEmpty()) return emptyMap()
    return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
        val k = pair.substringBefore('=').trimStart('?')
        val v = pair.substringAfter('=', "")
        pct(k) to pct(v, plusIsSpace)
    }
}

/** application/x-www-form-urlencoded; a blank field name (`=<value>`) is kept under the key "". */
fun parseForm(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
    pct(it.substringBefore('='), true) to pct(it.substringAfter('=', ""), true)
}

fun formEncode(map: Map<String, String>): String =
    map.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

/** Minimal multipart/form-data parser. */
fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
    if (boundary.isEmpty()) return emptyList()
    val delim = "--$boundary".toByteArray()
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        var start = pos + delim.size
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        start += 2 // CRLF after the delimiter
        val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
        if (headerEnd < 0) break
        val next = indexOf(body, "\r\n".toByteArray() + delim, headerEnd)
        if (next < 0) break
        val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
        val disposition = headers.firstOrNull { it.startsWith("content-disposition", true) } ?: ""
        val type = headers.firstOrNull { it.startsWith("content-type", true) }?.substringAfter(':')?.trim()
        fun attr(n: String) = Regex("""(?:^|;)\s*$n="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        parts += Part(attr("name") ?: "", attr("filename"), type, body.copyOfRange(headerEnd + 4, next))
        pos = next + 2
    }
    return parts
}

private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
    outer@ for (i in from..hay.size - needle.size) {
        for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
        return i
    }
    return -1
}

private val mimeTypes = mapOf(
    "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif", "webp" to "image/webp",
    "bmp" to "image/bmp", "mp4" to "video/mp4", "mov" to "video/quicktime", "3gp" to "video/3gpp", "m4a" to "audio/mp4",
    "aac" to "audio/aac", "amr" to "audio/amr", "mp3" to "audio/mpeg", "wav" to "audio/wav", "ogg" to "audio/ogg",
    "pdf" to "application/pdf", "txt" to "text/plain; charset=utf-8", "html" to "text/html; charset=utf-8",
    "json" to "application/json", "doc" to "application/msword", "xls" to "application/vnd.ms-excel",
    "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "zip" to "application/zip",
    "apk" to "application/vnd.android.package-archive"
)

fun mimeOf(name: String): String = mimeTypes[name.substringAfterLast('.', "").lowercase()] ?: "application/octet-stream"

fun md5Hex(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }

// java.util.Random, not kotlin.random: Kotlin's default random probes android.os.Build, which must not load outside Robolectric.
fun randomHex(n: Int): String = (1..n).map { "0123456789abcdef"[rng.nextInt(16)] }.joinToString("")
val rng = java.security.SecureRandom()

/** Percent-encodes each path segment, keeping the '/' separators. */
fun encodePath(path: String): String = path.split('/').joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }

/** A real QR code (zxing) rendered to PNG bytes. */
fun qrPng(text: String, size: Int = 360): ByteArray {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    val img = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) img.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}

fun dataUri(png: ByteArray): String = "data:image/png;base64," + Base64.getEncoder().encodeToString(png)

/** A plain coloured square PNG used as a user's default avatar. */
fun avatarPng(seed: Int): ByteArray {
    val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
    val rgb = java.awt.Color.HSBtoRGB((seed * 0.137f) % 1f, 0.45f, 0.85f)
    for (x in 0 until 96) for (y in 0 until 96) img.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
}
