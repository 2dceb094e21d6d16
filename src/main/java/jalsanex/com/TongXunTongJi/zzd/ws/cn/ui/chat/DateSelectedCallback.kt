/*
 * Stores a picked date in the calendar this callback was built with and marks that side of the
 * range as chosen. It then refreshes the activity's labels and reloads its records.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import java.util.Calendar

class DateSelectedCallback(
    private val calendar: Calendar,
    private val isStart: Boolean,
    private val activity: OrderDispatchDetailActivity,
) : (Long) -> Unit {

    override fun invoke(millis: Long) {
        calendar.timeInMillis = millis
        if (isStart) activity.startSelected = true else activity.endSelected = true

        // Once both sides are chosen, an inverted range is fixed by moving the other bound. A
        // start picked after the end pulls the end up to it, and an end picked before the start
        // pulls the start back.
        if (activity.startSelected && activity.endSelected) {
            if (activity.startCal.after(activity.endCal)) {
                if (isStart) {
                    activity.endCal.timeInMillis = activity.startCal.timeInMillis
                } else {
                    activity.startCal.timeInMillis = activity.endCal.timeInMillis
                }
            }
        }

        activity.updateDateLabels()
        activity.loadRecords()
    }
}
