/*
 * Packs nine single-argument functions into one class, each companion constant fixing a kind.
 * invoke casts its argument to the type that kind expects, so a wrong argument throws
 * ClassCastException.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.entity.LocalMessage
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.GroupGrouping

/** Shared single-argument mappers; [kind] selects which mapping is applied. */
class PropertyMapper(@JvmField val kind: Int) : (Any?) -> Any? {

    /**
     * Any kind above 7 falls to the last branch, which reads a GroupGrouping id.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // Only the cast runs here; the result is always Unit.
            p1 as LocalMessage
            Unit
        }
        1 -> (p1 as UiChatMessage).localId
        2 -> (p1 as Number).toLong() > 0L
        3 -> (p1 as UiChatMessage).msgType == 2
        4 -> !(p1 as UiChatMessage).isRevoked
        5 -> {
            val path = (p1 as UiChatMessage).mediaPath
            !path.isNullOrBlank()
        }
        6 -> {
            // The value is printed as two lowercase hex digits, e.g. 255 becomes -1 as a byte and
            // formats to "ff".
            val b = (p1 as Number).toByte()
            "%02x".format(b)
        }
        7 -> {
            val item = p1 as MemberItem
            item.isAdd || item.isDelete
        }
        else -> (p1 as GroupGrouping).id.toString()
    }

    companion object {
        @JvmField val MESSAGE_NOOP = PropertyMapper(0)

        @JvmField val GET_A = PropertyMapper(1)

        @JvmField val LONG_POSITIVE = PropertyMapper(2)

        @JvmField val TYPE_IS_TWO = PropertyMapper(3)

        @JvmField val NOT_K = PropertyMapper(4)

        @JvmField val NOT_BLANK_I = PropertyMapper(5)

        @JvmField val TO_HEX_BYTE = PropertyMapper(6)

        @JvmField val FLAG_OR = PropertyMapper(7)

        @JvmField val TO_ID_STRING = PropertyMapper(8)
    }
}
