/*
 * Four-argument callback whose kind selects one of two unrelated jobs: kind 0 handles a long press
 * on a chat list row for a ChatFragment target, and any other kind acts as an SQLite cursor
 * factory for the other target type. Each branch casts its arguments and the target to the types
 * it expects, so a mismatched kind and target fails with a ClassCastException.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.ChatSession
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import kotlin.jvm.internal.Lambda

class ChatListLambda(val kind: Int, val target: Any) : Lambda<Any>(4), Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        when (kind) {
            0 -> {
                val session = p1 as ChatSession
                val position = (p2 as Number).toInt()
                val touchX = (p3 as Number).toFloat()
                val touchY = (p4 as Number).toFloat()
                AppLogger.d("A1a1", "ChatFragment: Long click at position=$position, touchX=$touchX, touchY=$touchY")
                val fragment = target as ChatFragment
                // Dismisses any menu still open before highlighting the new row, so at most one
                // popup is shown.
                fragment.popupWindow?.dismiss()
                fragment.adapter.setSelected(position)
                val recyclerView = fragment.recyclerView
                val viewHolder = recyclerView.I(position)
                viewHolder?.itemView?.let { view ->
                    fragment.showLongPressMenu(session, position, view, touchX, touchY)
                } ?: run {
                    // If no view is found for the position, the selection set above is cleared so
                    // that no row stays highlighted without a menu.
                    fragment.adapter.clearSelected()
                }
                // Returning true reports the long press as handled.
                return true
            }
            else -> {
                // Cursor factory: binds the query arguments before the cursor is created
                val db = p1 as SQLiteDatabase?
                val driver = p2 as SQLiteCursorDriver?
                val editTable = p3 as String?
                val query = p4 as SQLiteQuery?
                (target as q0.d_2).m(r0.h(query!!))
                return SQLiteCursor(driver, editTable, query)
            }
        }
    }

}
