/*
 * Tests whether an item's id is in selectedIds. Modes 0 and 1 read LocalMessage.id, other modes
 * read UiChatMessage.localId, and an item of another type throws ClassCastException.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage

class IdFilterPredicate(private val mode: Int, private val selectedIds: Set<Any?>) : (Any?) -> Boolean {
    override fun invoke(item: Any?): Boolean {
        return when (mode) {
            0 -> {
                val message = item as LocalMessage
                selectedIds.contains(message.id)
            }
            1 -> {
                val message = item as LocalMessage
                selectedIds.contains(message.id)
            }
            else -> {
                val uiMessage = item as UiChatMessage
                // Set lookup uses equals, so localId 5L becomes Int 5 and matches only an Int 5 in
                // the set.
                selectedIds.contains(uiMessage.localId.toInt())
            }
        }
    }
}
