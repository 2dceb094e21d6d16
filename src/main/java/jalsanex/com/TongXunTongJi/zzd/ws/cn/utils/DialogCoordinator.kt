package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity.FriendRequestActionRunnable

/**
 * Shared coordinator to serialize dialog display across activities.
 *
 * - Queue new dialogs and show them one-by-one.
 * - A key that is currently showing is not queued again.
 */
object DialogCoordinator {
    data class QueueItem(
        val key: String?,
        val factory: () -> Dialog?
    )
    /**
     * queue, showingDialog and showingKey are touched only on the main looper, through posts or
     * the dismiss listener, so no locking is used.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<QueueItem>()
    private var showingDialog: Dialog? = null
    private var showingKey: String? = null
    private var pendingNoAnimDialog: Dialog? = null

    /**
     * Clear any pending requests from queue.
     */
    fun clearPending() {
        mainHandler.post {
            queue.clear()
        }
    }

    /**
     * Enqueue a dialog factory on the main thread.
     * Factory is invoked only when it's this item's turn to show.
     */
    fun enqueue(factory: () -> Dialog?) {
        enqueueInternal(key = null, replacePending = false, factory = factory)
    }

    /**
     * Enqueue a dialog factory with a key and replace policy.
     * - replacePending: remove any pending items with same key.
     * - If the same key is currently showing, the new factory is ignored.
     */
    fun enqueue(key: String?, replacePending: Boolean = true, factory: () -> Dialog?) {
        enqueueInternal(key, replacePending, factory)
    }

    private fun enqueueInternal(key: String?, replacePending: Boolean, factory: () -> Dialog?) {
        // This is always posted, even from the main thread, so enqueue never shows a dialog
        // synchronously.
        mainHandler.post(FriendRequestActionRunnable(key, replacePending, factory))
    }

    /** The posted step of enqueue (FriendRequestActionRunnable kind 3). */
    @JvmStatic fun enqueueDialog(key: String?, replacePending: Boolean, factory: () -> Dialog?) {
        // A duplicate key is dropped only while its dialog is actually showing. Pending
        // duplicates are handled by replacePending below.
        if (key != null && showingDialog?.isShowing == true && showingKey == key) {
            return
        }
        if (key != null && replacePending) {
            // The new item goes to the back of the queue, not into the removed item's place.
            queue.removeAll { it.key == key }
        }
        queue.addLast(QueueItem(key, factory))
        drain()
    }

    @JvmStatic fun onDialogDismissed(dialog: android.content.DialogInterface) {
        showingDialog = null
        showingKey = null
        drain()
    }

    private fun drain() {
        if (showingDialog?.isShowing == true || pendingNoAnimDialog != null) return
        while (queue.isNotEmpty()) {
            val item = queue.removeFirst()
            // A null from the factory skips that item, and the loop tries the next one.
            val dialog = item.factory.invoke()
            if (dialog != null) {
                // Double-check in case another dialog was set while factory ran.
                val currentDialog = showingDialog
                if (currentDialog?.isShowing == true) return
                showingDialog = dialog
                showingKey = item.key
                // Release the current slot on dismiss and show the next item.
                dialog.setOnDismissListener { onDialogDismissed(it) }
                // The factory may already have shown the dialog itself.
                if (!dialog.isShowing) {
                    // Dialogs whose theme has no window animation are shown once the activity has focus,
                    // with animations forced off.
                    if (isNoAnimationDialog(dialog)) {
                        pendingNoAnimDialog = dialog
                        showNoAnimationDialogWhenReady(dialog, 0)
                    } else {
                        dialog.show()
                    }
                }
                // At most one dialog is shown per drain; the rest wait for a dismiss.
                break
            }
        }
    }

    private fun isNoAnimationDialog(dialog: Dialog): Boolean {
        return try {
            val attrs = dialog.context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowAnimationStyle))
            // A zero resource id means the theme sets no window animation. A failed lookup is
            // treated the same way.
            val resId = attrs.getResourceId(0, 0)
            attrs.recycle()
            resId == 0
        } catch (_: Throwable) {
            true
        }
    }

    private fun maybeForceNoAnimation(dialog: Dialog) {
        val window = dialog.window ?: return
        window.setWindowAnimations(0)
        val params = window.attributes
        params.windowAnimations = 0
        window.attributes = params

        // Clear window transitions as well.
        window.enterTransition = null
        window.exitTransition = null
        window.reenterTransition = null
        window.returnTransition = null
        window.sharedElementEnterTransition = null
        window.sharedElementExitTransition = null
    }

    private fun showNoAnimationDialogWhenReady(dialog: Dialog, attempt: Int) {
        val activity = dialog.context as? Activity
        if (activity != null) {
            // A dialog bound to a finishing or destroyed activity is dismissed instead of shown.
            if (activity.isFinishing || activity.isDestroyed) {
                pendingNoAnimDialog = null
                try {
                    dialog.dismiss()
                } catch (_: Throwable) {
                }
                return
            }
            // Waits for focus for up to 30 retries at 16 ms (about 480 ms), then shows anyway.
            // Non-Activity contexts show immediately.
            if (!activity.hasWindowFocus() && attempt < 30) {
                mainHandler.postDelayed({ showNoAnimationDialogWhenReady(dialog, attempt + 1) }, 16)
                return
            }
        }

        pendingNoAnimDialog = null
        // Animations are cleared both before and after show().
        maybeForceNoAnimation(dialog)
        dialog.show()
        maybeForceNoAnimation(dialog)
    }
}
