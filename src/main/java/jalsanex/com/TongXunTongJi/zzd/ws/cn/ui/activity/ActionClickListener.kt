/*
 * Routes a click to one of two kinds of handler, chosen by mode. Modes 0 to 3, set by the first
 * constructor, pass the stored views to the matching NewFriendsActivity handler: back, select all,
 * cancel selection or delete. The second constructor always sets mode 4. That mode builds a time
 * from a date picker, an hour picker and a minute picker, closes the dialog and reports the time
 * in epoch milliseconds to a DateSelectedCallback. Each field is typed loosely because it holds a
 * different object in each kind of handler, and onClick casts it back.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.activity

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat.DateSelectedCallback
import androidx.appcompat.app.AlertDialog
import java.util.ArrayList

class ActionClickListener : View.OnClickListener {
    /**
     * Chooses the onClick branch. Every value from 4 upward takes the date branch.
     */
    val mode: Int
    /**
     * Holds the activity in modes 0 to 3 and the list of Calendar dates in mode 4.
     */
    val host: Any
    val primaryView: View
    val callback: Any
    val dialog: KeyEvent.Callback
    val pickerView: View
    val layout: LinearLayout

    /**
     * Modes 0 to 3 keep the title, icon, action, divider and layout in fields. onClick passes them
     * on in that order.
     */
    constructor(
        activity: NewFriendsActivity,
        titleView: TextView,
        iconView: ImageView,
        actionView: TextView,
        dividerView: View,
        layout: LinearLayout,
        mode: Int
    ) {
        this.mode = mode
        host = activity
        primaryView = titleView
        callback = iconView
        dialog = actionView
        pickerView = dividerView
        this.layout = layout
    }

    constructor(
        dates: ArrayList<*>,
        datePicker: NumberPicker,
        dialog: AlertDialog,
        callback: DateSelectedCallback,
        hourPicker: NumberPicker,
        minutePicker: NumberPicker
    ) {
        // Fixed here, so this constructor always leads to the date branch.
        mode = 4
        host = dates
        primaryView = datePicker
        this.dialog = dialog
        this.callback = callback
        pickerView = hourPicker
        layout = minutePicker
    }

    override fun onClick(p1: View) {
        when (mode) {
            0 -> (host as NewFriendsActivity).handleBackClick(
                host,
                primaryView as TextView,
                callback as ImageView,
                dialog as TextView,
                pickerView,
                layout,
            )
            1 -> (host as NewFriendsActivity).handleSelectAllClick(
                host,
                primaryView as TextView,
                callback as ImageView,
                dialog as TextView,
                pickerView,
                layout,
            )
            2 -> (host as NewFriendsActivity).handleCancelSelectionClick(
                host,
                primaryView as TextView,
                callback as ImageView,
                dialog as TextView,
                pickerView,
                layout,
            )
            3 -> (host as NewFriendsActivity).handleDeleteClick(
                host,
                primaryView as TextView,
                callback as ImageView,
                dialog as TextView,
                pickerView,
                layout,
            )
            else -> {
                // Combine the picked day with the picked hour and minute, then report the time
                val dateIndex = (primaryView as NumberPicker).value
                // The date picker's value indexes host, so the picker's range has to fit the list
                // size. The clone leaves the Calendar stored in the list unchanged for later
                // picks.
                val selectedDateCal = ((host as List<*>)[dateIndex] as java.util.Calendar).clone() as java.util.Calendar
                // For example, date index 2, hour 14 and minute 30 give the third date in the list
                // at 14:30:00.000.
                selectedDateCal.set(java.util.Calendar.HOUR_OF_DAY, (pickerView as NumberPicker).value)
                selectedDateCal.set(java.util.Calendar.MINUTE, (layout as NumberPicker).value)
                // Seconds and milliseconds are zeroed, so the reported time falls exactly on the
                // picked minute. The dialog is dismissed before the callback runs.
                selectedDateCal.set(java.util.Calendar.SECOND, 0)
                selectedDateCal.set(java.util.Calendar.MILLISECOND, 0)

                (dialog as AlertDialog).dismiss()
                (callback as DateSelectedCallback).invoke(selectedDateCal.timeInMillis)
            }
        }
    }

}
