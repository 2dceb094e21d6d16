package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.contacts

import androidx.recyclerview.widget.LinearLayoutManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.widget.SideBarView

class SideBarLetterListener(
    val contactsFragment: ContactsFragment,
    val layoutManager: LinearLayoutManager
) : SideBarView.OnLetterTouchListener {
    override fun onLetterTouch(letter: String) {
        val fragment = contactsFragment
        // indexOfFirst yields -1 when no contact has this letter, and then nothing scrolls.
        val index = fragment.contactList.indexOfFirst { it.letter == letter }
        val it = index
        if (it != -1) {
            // Scroll the first contact of this letter to the middle of the list
            val offset = fragment.recyclerView.height / 2
            layoutManager.scrollToPositionWithOffset(it, offset)
        }
    }
    /**
     * Nothing to do when the touch is released.
     */
    override fun onActionUp() {}
}
