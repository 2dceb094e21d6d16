/*
 * Shares one OkHttpClient, built on first access with a 30-second connect timeout and a 60-second
 * read timeout.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object HttpClientProvider {
    val instance: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }
}
