/*
 * Holds a single OkHttpClient for uploads. It is built on first access by Kotlin's lazy, which is
 * synchronized by default, is restricted to HTTP/1.1 and sends every call through
 * NetworkManager.PostLoggingInterceptor.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Protocol

/**
 * 上传专用客户端懒加载单例
 */
internal val uploadClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)   // 连接超时 60s
        .readTimeout(120, TimeUnit.SECONDS)     // 读取超时 120s
        .writeTimeout(120, TimeUnit.SECONDS)    // 写入超时 120s
        .protocols(listOf(Protocol.HTTP_1_1))
        .addInterceptor(NetworkManager.PostLoggingInterceptor())
        .build()
}
