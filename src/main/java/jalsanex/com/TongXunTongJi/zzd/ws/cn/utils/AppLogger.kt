/*
 * All of the log methods have empty bodies, so every call discards its tag, message and throwable
 * whatever the flags hold. The three flags are written only by enableAll and disableAll and are
 * not read by any log method, so changing them changes no output.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

/**
 * 统一的日志管理工具类
 * 日志输出已关闭，各日志方法均为空操作
 */
object AppLogger {
    /**
     * 是否启用日志输出
     */
    var isEnabled = false

    /**
     * 是否启用详细日志
     */
    var isVerboseEnabled = false

    /**
     * 是否启用错误日志
     */
    var isErrorEnabled = true

    /**
     * 信息日志
     */
    fun i(tag: String, msg: String) {
    }

    /**
     * 调试日志
     */
    fun d(tag: String, msg: String) {
    }

    /**
     * 详细日志
     */
    fun v(tag: String, msg: String) {
    }

    /**
     * 警告日志
     */
    fun w(tag: String, msg: String) {
    }

    /**
     * 错误日志
     */
    fun e(tag: String, msg: String) {
    }

    /**
     * 错误日志（带异常）
     */
    fun e(tag: String, msg: String, tr: Throwable?) {
    }

    /**
     * 警告日志（带异常）
     */
    fun w(tag: String, msg: String, tr: Throwable?) {
    }

    /**
     * 信息日志（带异常）
     */
    fun i(tag: String, msg: String, tr: Throwable?) {
    }

    /**
     * 调试日志（带异常）
     */
    fun d(tag: String, msg: String, tr: Throwable?) {
    }

    /**
     * 详细日志（带异常）
     */
    fun v(tag: String, msg: String, tr: Throwable?) {
    }

    /**
     * 启用所有日志（用于调试）
     */
    fun enableAll() {
        // Turning the flags on does not make any log method produce output, since none of them
        // consults these flags.
        isEnabled = true
        isVerboseEnabled = true
        isErrorEnabled = true
    }

    /**
     * 禁用所有日志（包括错误日志）
     */
    fun disableAll() {
        // disableAll is the only member here that clears isErrorEnabled, which starts out true.
        isEnabled = false
        isVerboseEnabled = false
        isErrorEnabled = false
    }

    /**
     * 警告日志（仅异常）
     */
    fun w(tag: String, tr: Throwable) {
    }

    /**
     * 网络相关日志
     */
    fun network(tag: String, msg: String) {
    }
}
