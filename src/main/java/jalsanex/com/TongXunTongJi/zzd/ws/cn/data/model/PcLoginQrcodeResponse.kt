package jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model

import com.google.gson.annotations.SerializedName

/**
 * 扫码登录二维码响应。
 */
data class PcLoginQrcodeResponse(
    val qrcode: String,

    @SerializedName("expire_seconds")
    val expireSeconds: String
)
