package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

/**
 * Where the backend is. Set by the system properties `api.base.url` / `api.ws.url`;
 * by default the server on this machine.
 */
object ApiConfig {
    val BASE_URL: String get() = System.getProperty("api.base.url") ?: "http://127.0.0.1:8080"
    val WS_URL: String get() = System.getProperty("api.ws.url") ?: BASE_URL.replaceFirst("http", "ws")
}
