/*
 * Holds one parsed SDK failure: result code, message and cancellation flag.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

internal data class GatewayError(val code: String, val message: String, val isUserCancel: Boolean)
