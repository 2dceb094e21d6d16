/*
 * Formats a Throwable as one line: a Glide HttpException shows its status code and message, and
 * any other exception shows its class name and message.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

import com.bumptech.glide.load.HttpException

/** 格式化错误信息 */
class ErrorMessageFunction(@JvmField val mode: Int) : kotlin.jvm.functions.Function1<Throwable, String> {
    /**
     * IOException("timeout") gives "IOException: timeout"; a null message prints as "null".
     */
    override fun invoke(e: Throwable): String = if (e is HttpException) "HttpException(status=${e.statusCode}, msg=${e.message})" else "${e::class.java.simpleName}: ${e.message}"
    companion object { @JvmField val primary = ErrorMessageFunction(0); @JvmField val secondary = ErrorMessageFunction(1) }
}
