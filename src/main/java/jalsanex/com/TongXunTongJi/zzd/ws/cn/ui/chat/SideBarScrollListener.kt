/*
 * Connects a letter side bar to the member list of OrderDispatchMemberSelectActivity. Touching a
 * letter shows it in the overlay and scrolls to that letter's header, and lifting the finger hides
 * the overlay.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView

class SideBarScrollListener(private val activity: OrderDispatchMemberSelectActivity) : SideBarView.OnLetterTouchListener {
    override fun onLetterTouch(letter: String) {
        activity.tvOverlay?.apply {
            text = letter
            visibility = View.VISIBLE
        }
        val position = activity.displayItems.indexOfFirst {
            (it is LetterHeaderItem && it.letter == letter)
        }
        // With no matching header, indexOfFirst gives -1 and nothing scrolls; offset 0 puts the
        // header at the top.
        if (position >= 0) {
            activity.rvUsers.layoutManager.let {
                if (it is LinearLayoutManager) {
                    it.scrollToPositionWithOffset(position, 0)
                }
            }
        }
    }

    override fun onActionUp() {
        activity.tvOverlay?.let {
            it.visibility = View.GONE
        }
    }
}
