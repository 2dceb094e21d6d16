package docviewer

import android.widget.Toast
import com.seapeak.docviewer.DocViewerActivity

/**
 * When show() is called, displays the given message as a short Android toast over the activity.
 */
internal class ErrorToastCoroutine(
    private val activity: DocViewerActivity,
    private val message: String
) {
    fun show() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
