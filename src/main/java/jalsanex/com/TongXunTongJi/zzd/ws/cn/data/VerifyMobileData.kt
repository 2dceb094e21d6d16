/*
 * Holds one mobile verification result, with optional verification and request identifiers.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

data class VerifyMobileData(
    // 核验结果
    val verify_result: String,
    val verify_id: Long? = null,
    // 流水号
    val request_id: String? = null
)
