package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.mine

/**
 * Text of one Glide root cause in GlideAvatarListener's failure log: the cause's class and message.
 */
object RootCauseFormatter {
    @JvmField
    val messageMapper: (Throwable) -> CharSequence = { "${it.javaClass.simpleName}: ${it.message}" }

    @JvmField
    val messageMapperAlt: (Throwable) -> CharSequence = messageMapper
}
