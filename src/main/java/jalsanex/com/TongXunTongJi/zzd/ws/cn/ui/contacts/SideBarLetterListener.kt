/*
 * Scrolls the contacts list when a side-bar letter is touched, bringing the first contact with
 * that letter into view.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import androidx.recyclerview.widget.LinearLayoutManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView

class SideBarLetterListener(
    val contactsFragment: ContactsFragment,
    val layoutManager: LinearLayoutManager
) : SideBarView.OnLetterTouchListener {
    override fun onLetterTouch(letter: String) {
        val index = contactsFragment.contactList.indexOfFirst { it.letter == letter }
        // indexOfFirst gives -1 when no contact has this letter, and then nothing scrolls.
        if (index != -1) {
            // Scroll the first contact of this letter to the middle of the list
            val offset = contactsFragment.recyclerView.height / 2
            // With a list 1200 px tall, the matching item's top is placed 600 px below the list's
            // top edge.
            layoutManager.scrollToPositionWithOffset(index, offset)
        }
    }
    /**
     * Lifting the finger needs no action.
     */
    override fun onActionUp() {}
}
