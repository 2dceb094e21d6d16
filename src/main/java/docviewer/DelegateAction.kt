package docviewer

/**
 * Calling this as a no-argument function runs the owner's load().
 */
internal class DelegateAction(
    private val owner: DocPageLoader,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        owner.load()
    }
}
