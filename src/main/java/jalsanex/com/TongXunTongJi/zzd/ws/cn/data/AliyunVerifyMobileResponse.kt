/*
 * Gson reads the verification reply's capitalised JSON keys into these fields through
 * @SerializedName. Every field is nullable with a null default, so an absent key leaves null
 * instead of failing the parse.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import com.google.gson.annotations.SerializedName

/**
 * Aliyun's own VerifyMobile reply (Code/Message/RequestId/GateVerifyResultDTO), read by VerifyMobileCallback.
 */
data class AliyunVerifyMobileResponse(
    @SerializedName("Code") val code: String? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("RequestId") val requestId: String? = null,
    @SerializedName("GateVerifyResultDTO") val gateVerifyResultDTO: GateVerifyResultDTO? = null
) {
    /**
     * Stays null when the reply carries no result block.
     */
    data class GateVerifyResultDTO(
        @SerializedName("VerifyResult") val verifyResult: String? = null,
        @SerializedName("VerifyId") val verifyId: Long? = null
    )
}
