package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 上传响应数据
 */
data class UploadResponse(
    val code: Int,
    val message: String,
    val data: UploadData?
)
