/*
 * Action that does nothing; EMPTY is one shared, reusable instance.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

class NoOpAction : () -> Unit {
    override fun invoke() {}

    companion object {
        val EMPTY = NoOpAction()
    }
}
