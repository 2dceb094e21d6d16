package docviewer

import com.seapeak.docviewer.DocViewerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Failures surface as a toast, switched to the main thread because Toast must be shown there.
 */
internal class DocLoadCoroutine(private val activity: DocViewerActivity) {
    suspend fun load() {
        try {
            // Reading the lateinit page configuration throws while it is still unset
            activity.pageConfig
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                ErrorToastCoroutine(activity, "\u4e0b\u8f7d\u5931\u8d25: ${e.message}").show()
            }
        }
    }
}
