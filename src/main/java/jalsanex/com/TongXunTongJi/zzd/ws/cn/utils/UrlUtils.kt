/*
 * Turns a server path into a loadable URL; values that already start with one of the listed
 * schemes pass through unchanged.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.ApiConfig

/** Completes a relative file path against the backend's address. */
object UrlUtils {
    fun fixUrl(url: String?): String? {
        val u = url?.trim()
        if (u.isNullOrEmpty() || u == "null") return null
        if (u.startsWith("http://") || u.startsWith("https://") || u.startsWith("data:") ||
            u.startsWith("content://") || u.startsWith("file://")) return u
        // Exactly one slash is inserted: "/a.png" and "a.png" both give BASE_URL + "/a.png".
        return if (u.startsWith("/")) ApiConfig.BASE_URL + u else "${ApiConfig.BASE_URL}/$u"
    }
}
