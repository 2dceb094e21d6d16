package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import okhttp3.OkHttpClient
import okhttp3.Protocol

/**
 * 基于默认 client 构建、仅使用 HTTP/1.1 的 client。
 */
private val Http1ClientFactory: () -> OkHttpClient = {
    NetworkManager.client.newBuilder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .build()
}
