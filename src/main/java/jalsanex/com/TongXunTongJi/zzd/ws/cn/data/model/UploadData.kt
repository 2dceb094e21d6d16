package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

/**
 * 上传数据
 */
data class UploadData(
    val id: Int,
    val path: String
)
