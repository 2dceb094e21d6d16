/*
 * Each invoke builds a new OkHttpClient, so callers that want one shared client and connection
 * pool must hold on to the returned instance.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda
import okhttp3.OkHttpClient

/** 创建带连接 / 读写超时设置的 OkHttpClient。 */
object OkHttpClientProvider : Lambda<OkHttpClient>(0), Function0<OkHttpClient> {
    override fun invoke(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
}
