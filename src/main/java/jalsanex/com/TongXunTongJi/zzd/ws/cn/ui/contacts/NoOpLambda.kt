package jalsanex.com.TongXunTongJi.app.ui.contacts

class NoOpLambda : () -> Unit {
    override fun invoke() {}

    companion object {
        /**
         * One shared instance, exposed to Java as a static field.
         */
        @JvmField
        val EMPTY = NoOpLambda()
    }
}
