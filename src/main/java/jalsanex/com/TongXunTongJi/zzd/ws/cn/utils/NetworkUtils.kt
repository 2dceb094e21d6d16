/*
 * Sorts the active network into none, weak or normal from ConnectivityManager, and decides from
 * keywords whether an error text is a network failure.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Whether and how well the device is online, and whether an error text is a network failure. */
object NetworkUtils {
    enum class NetworkType { NONE, WEAK, NORMAL }

    fun getNetworkType(context: Context): NetworkType {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NetworkType.NONE
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return NetworkType.NONE) ?: return NetworkType.NONE
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return NetworkType.NONE
        val kbps = caps.linkDownstreamBandwidthKbps
        // A reported downstream of 1 to 499 kbps is WEAK; 0 or 500 and above is NORMAL, e.g. 300
        // gives WEAK and 500 gives NORMAL.
        return if (kbps in 1 until 500) NetworkType.WEAK else NetworkType.NORMAL
    }

    fun isNetworkAvailable(context: Context): Boolean = getNetworkType(context) != NetworkType.NONE

    fun isNetworkError(error: String?): Boolean {
        val e = error?.lowercase() ?: return false
        // Matching is by substring on the lowercased text, so "Connection reset" gives true; a
        // null error gives false.
        return listOf("timeout", "timed out", "unable to resolve host", "failed to connect", "connection", "network", "网络")
            .any { e.contains(it) }
    }
}
