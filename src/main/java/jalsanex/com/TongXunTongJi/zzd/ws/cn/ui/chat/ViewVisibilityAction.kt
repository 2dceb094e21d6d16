/*
 * Wraps a chat row holder so a caller expecting a no-argument function can later reveal that row's
 * badge text; both mode branches end the same way.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View

class ViewVisibilityAction(
    val holder: ChatMessageViewHolder,
    val mode: Int,
) : Function0<Unit> {
    /**
     * Shows the holder's badge text when invoked.
     */
    override fun invoke() {
        if (mode == 0) {
            this.holder.badgeText.visibility = View.VISIBLE
        } else {
            this.holder.badgeText.visibility = View.VISIBLE
        }
    }
}
