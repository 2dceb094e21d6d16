package docviewer

/**
 * A callback that does nothing, and its private constructor limits it to the two companion
 * instances.
 */
internal class NoOpAction private constructor(private val kind: Int) : () -> Unit {
    override fun invoke() {}
    companion object {
        val DEFAULT = NoOpAction(0)
        val ALTERNATE = NoOpAction(1)
    }
}
