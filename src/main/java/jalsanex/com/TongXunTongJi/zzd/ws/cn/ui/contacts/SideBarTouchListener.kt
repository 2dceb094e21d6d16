/*
 * Links a letter side bar to the contact list. Touching a letter scrolls the list to the first
 * contact filed under that letter and shows the letter in a floating overlay. Lifting the finger
 * hides the overlay one second later.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView

class SideBarTouchListener(
    val activity: GroupMemberSelectActivity,
    val layoutManager: LinearLayoutManager,
    val hideOverlayTask: GroupMemberTaskRunnable
) : SideBarView.OnLetterTouchListener {

    override fun onActionUp() {
        // 延迟隐藏浮动字母
        activity.tvOverlay.postDelayed(hideOverlayTask, 1000)
    }

    override fun onLetterTouch(letter: String) {
        // 查找对应字母的位置
        val position = activity.contactList.indexOfFirst { it.letter == letter }
        // If no contact has that letter, the list stays where it is, but the overlay still shows
        // the letter.
        if (position != -1) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
        // 显示浮动字母
        activity.tvOverlay.text = letter
        // Cancels any pending hide and any running fade, so the overlay stays up while the finger
        // moves between letters.
        activity.tvOverlay.removeCallbacks(hideOverlayTask)
        activity.tvOverlay.animate().cancel()
        if (activity.tvOverlay.visibility != View.VISIBLE) {
            activity.tvOverlay.alpha = 0f
            activity.tvOverlay.visibility = View.VISIBLE
            activity.tvOverlay.animate().alpha(1f).setDuration(200).start()
        } else {
            // When the overlay is already visible, full opacity is restored in case a fade was cut
            // off.
            activity.tvOverlay.alpha = 1f
        }
    }
}
