/*
 * A callback that does nothing, with EMPTY shared as one reusable instance.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

class NoOpLambda : () -> Unit {
    override fun invoke() {}

    companion object {
        @JvmField
        val EMPTY = NoOpLambda()
    }
}
