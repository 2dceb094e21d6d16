package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 通用响应封装格式
 * type: 消息类型
 * data: 具体数据，可为空
 */
data class ScanResponse(
    val type: String,
    val data: Any?
)
