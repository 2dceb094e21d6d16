/*
 * Shows the dispatch-order records of one chat room within a start/end time range that the user
 * picks in a wheel dialog. onCreate reads the room id, wires the list, sets the range to today's
 * 00:00–23:59 and starts the first load. loadRecords bumps loadSeq, builds the request time
 * strings and hands them to fetchAllDispatchOrderRecords, which pages through NetworkManager,
 * gathering records until a short page or the page cap. The result then goes to LoadRecordsTask on
 * a worker thread, or an error goes to UiCallbackRunnable on the UI thread. Confirming a date or
 * resetting relabels the range and reloads, and any reply whose sequence no longer matches loadSeq
 * is dropped.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.NetworkManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.model.DispatchOrderRecord
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.ToastUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread

class OrderDispatchDetailActivity : BaseActivity() {

    /**
     * List given to the adapter at creation; renderRecords refills it in place and notifies the
     * adapter.
     */
    private val records = ArrayList<DispatchOrderRecord>()
    private val labelFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * Used for the request strings sent to the server and for parsing createdAt in
     * applyTimeFilter.
     */
    private val requestFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    internal var startCal: Calendar = Calendar.getInstance()
    internal var endCal: Calendar = Calendar.getInstance()
    /**
     * Until a bound is picked, the label shows today's start or end, but the request uses the wide
     * default from loadRecords.
     */
    internal var startSelected = false
    internal var endSelected = false
    private var chatId = 0
    /**
     * Raised once per load; a callback carrying an older value is ignored.
     */
    internal var loadSeq = 0

    private lateinit var tvStart: TextView
    private lateinit var tvEnd: TextView
    private lateinit var rvRecords: RecyclerView
    private lateinit var adapter: ChatHistoryDateRecordAdapter
    private lateinit var btnReset: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_dispatch_detail)

        // A missing extra yields 0, which loadRecords rejects by showing a toast and finishing.
        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        findViewById<View>(R.id.container)?.let { applySystemBarInsets(it) }
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title).text = "派单详情"

        tvStart = findViewById(R.id.tvStart)
        tvEnd = findViewById(R.id.tvEnd)
        btnReset = findViewById(R.id.btnReset)
        rvRecords = findViewById(R.id.rvRecords)

        rvRecords.layoutManager = LinearLayoutManager(this)
        adapter = ChatHistoryDateRecordAdapter(records)
        rvRecords.adapter = adapter

        startOfDay(startCal)
        endOfDay(endCal)
        updateDateLabels()

        tvStart.setOnClickListener { pickDate(true) }
        tvEnd.setOnClickListener { pickDate(false) }
        btnReset.setOnClickListener { resetFilters() }

        loadRecords()
    }

    internal fun loadRecords() {
        // The counter is raised before the id check, so any load still in flight becomes stale
        // even if this one stops here.
        val seq = ++loadSeq
        if (chatId <= 0) {
            ToastUtils.showText(this, "房间ID无效")
            finish()
            return
        }

        thread { runOnUiThread { } }

        // With no start chosen the lower bound is the fixed early time, so the whole history up to
        // now is requested.
        val safeStartTime = if (startSelected) {
            requestFormat.format(startCal.time)
        } else {
            // 默认加载全部历史：用一个较早时间作为下限
            "2000-01-01 00:00:00"
        }
        val safeEndTime = if (endSelected) {
            requestFormat.format(endCal.time)
        } else {
            // 默认加载截至当前
            requestFormat.format(Calendar.getInstance().time)
        }

        fetchAllDispatchOrderRecords(chatId, safeStartTime, safeEndTime, seq)
    }

    fun pickDate(isStart: Boolean) {
        // The chosen field calendar object itself, which the callback overwrites on confirm.
        val cal = if (isStart) startCal else endCal
        // Taken before the dialog opens; used only to preselect the three wheels.
        val originalTime = cal.timeInMillis
        val callback = DateSelectedCallback(cal, isStart)

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_time_picker, null)
        val datePicker = view.findViewById<NumberPicker>(R.id.datePicker)
        val hourPicker = view.findViewById<NumberPicker>(R.id.hourPicker)
        val minutePicker = view.findViewById<NumberPicker>(R.id.minutePicker)
        val cancelButton = view.findViewById<TextView>(R.id.btnCancel)
        val confirmButton = view.findViewById<TextView>(R.id.btnConfirm)

        datePicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        hourPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        minutePicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        // Hour and minute are kept; the date checks below compare only YEAR and DAY_OF_YEAR, so
        // the time of day does not affect matching.
        val todayStart = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // 日期列表：今天前后各 180 天
        val dateRange = 180
        val startDate = (todayStart.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -dateRange) }
        val endDate = (todayStart.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, dateRange) }
        val dates = ArrayList<Calendar>()
        val displayValues = ArrayList<String>()
        var todayIndex = 0
        var index = 0
        // The loop is inclusive of endDate, so it yields 361 entries, with today at index 180.
        val cursor = startDate.clone() as Calendar
        while (!cursor.after(endDate)) {
            val item = cursor.clone() as Calendar
            dates.add(item)
            val isToday = item.get(Calendar.YEAR) == todayStart.get(Calendar.YEAR) &&
                item.get(Calendar.DAY_OF_YEAR) == todayStart.get(Calendar.DAY_OF_YEAR)
            if (isToday) {
                todayIndex = index
            }
            val label = if (isToday) {
                "今天"
            } else {
                val month = item.get(Calendar.MONTH) + 1
                val day = item.get(Calendar.DAY_OF_MONTH)
                // For example, a Wednesday on 5 March gets the label 3月5日 周三.
                val week = when (item.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> "日"
                    Calendar.MONDAY -> "一"
                    Calendar.TUESDAY -> "二"
                    Calendar.WEDNESDAY -> "三"
                    Calendar.THURSDAY -> "四"
                    Calendar.FRIDAY -> "五"
                    Calendar.SATURDAY -> "六"
                    else -> ""
                }
                "${month}月${day}日 周$week"
            }
            displayValues.add(label)
            cursor.add(Calendar.DAY_OF_YEAR, 1)
            index++
        }
        datePicker.minValue = 0
        datePicker.maxValue = displayValues.size - 1
        datePicker.displayedValues = displayValues.toTypedArray()
        datePicker.wrapSelectorWheel = true

        val targetCal = Calendar.getInstance().apply {
            timeInMillis = originalTime
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // A saved bound more than 180 days from today has no entry and falls back to today's
        // index.
        var dateIndex = dates.indexOfFirst {
            it.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR) &&
                it.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR)
        }
        if (dateIndex < 0) {
            dateIndex = todayIndex
        }
        datePicker.value = dateIndex

        // Zero-padded labels whose index equals the hour or minute, so picker values map straight
        // to Calendar fields.
        val hours = Array(24) { String.format("%02d", it) }
        val minutes = Array(60) { String.format("%02d", it) }
        hourPicker.minValue = 0
        hourPicker.maxValue = hours.size - 1
        hourPicker.displayedValues = hours
        hourPicker.wrapSelectorWheel = true
        hourPicker.value = targetCal.get(Calendar.HOUR_OF_DAY)

        minutePicker.minValue = 0
        minutePicker.maxValue = minutes.size - 1
        minutePicker.displayedValues = minutes
        minutePicker.wrapSelectorWheel = true
        minutePicker.value = targetCal.get(Calendar.MINUTE)

        val dialog = MaterialAlertDialogBuilder(this).setView(view).create()
        cancelButton.setOnClickListener { dialog.dismiss() }
        confirmButton.setOnClickListener {
            // The picked day plus hour and minute, with seconds and milliseconds zeroed; an end
            // bound picked here is therefore, for example, 18:30:00.000, not the 23:59:59.999 that
            // endOfDay sets.
            val selected = dates[datePicker.value].clone() as Calendar
            selected.set(Calendar.HOUR_OF_DAY, hourPicker.value)
            selected.set(Calendar.MINUTE, minutePicker.value)
            selected.set(Calendar.SECOND, 0)
            selected.set(Calendar.MILLISECOND, 0)
            callback.onDateSelected(selected)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Carries which bound the dialog edits; on confirm it writes the time into that calendar,
     * marks the bound as chosen, relabels and reloads.
     */
    private inner class DateSelectedCallback(
        private val targetCal: Calendar,
        private val isStart: Boolean
    ) {
        fun onDateSelected(selectedDate: Calendar) {
            targetCal.timeInMillis = selectedDate.timeInMillis
            if (isStart) {
                startSelected = true
            } else {
                endSelected = true
            }
            updateDateLabels()
            loadRecords()
        }
    }

    /**
     * Replaces the whole list with the given records.
     */
    fun renderRecords(list: List<DispatchOrderRecord>) {
        records.clear()
        records.addAll(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * Fresh calendar instances are made, so both bounds return to today before the labels are
     * redrawn and the load restarts.
     */
    fun resetFilters() {
        startSelected = false
        endSelected = false
        startCal = Calendar.getInstance()
        endCal = Calendar.getInstance()
        startOfDay(startCal)
        endOfDay(endCal)
        updateDateLabels()
        loadRecords()
    }

    internal fun updateDateLabels() {
        tvStart.text = labelFormat.format(startCal.time)
        tvEnd.text = labelFormat.format(endCal.time)
    }

    private fun startOfDay(cal: Calendar) {
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
    }

    /**
     * The last millisecond of the day, so the default end includes the whole day.
     */
    private fun endOfDay(cal: Calendar) {
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        cal.set(Calendar.MILLISECOND, 999)
    }

    /**
     * 筛选后的数据只保留创建时间在筛选区间内的记录。
     * [createdAt]格式为 [requestFormat]（yyyy-MM-dd HH:mm:ss）。
     */
    fun applyTimeFilter(list: List<DispatchOrderRecord>): List<DispatchOrderRecord> {
        // With no bound chosen, the input list is returned as is.
        if (!startSelected && !endSelected) return list
        val startMs = if (startSelected) startCal.timeInMillis else Long.MIN_VALUE
        val endMs = if (endSelected) endCal.timeInMillis else Long.MAX_VALUE
        // Swapping keeps reversed bounds usable: a start at 10:00 and an end at 08:00 keep records
        // from 08:00 through 10:00.
        val min = minOf(startMs, endMs)
        val max = maxOf(startMs, endMs)
        val out = ArrayList<DispatchOrderRecord>()
        for (record in list) {
            val createdAt = record.createdAt?.trim().orEmpty()
            if (createdAt.isEmpty()) continue
            // A blank or unparseable createdAt drops the record.
            val ts = runCatching { requestFormat.parse(createdAt)?.time }.getOrNull() ?: continue
            if (ts in min..max) out.add(record)
        }
        return out
    }

    /**
     * 分页拉取全部派单记录，直到某页不足一页或达到最大页数。
     */
    private fun fetchAllDispatchOrderRecords(
        chatId: Int,
        startTime: String,
        endTime: String,
        seq: Int
    ) {
        val pageSize = 50
        // Caps one load at 200 pages of 50, that is 10,000 records.
        val maxPages = 200
        val acc = ArrayList<DispatchOrderRecord>()

        fun doneError(message: String) {
            // Errors from a stale load, or after the screen is closing, are not shown.
            if (seq != loadSeq || isFinishing || isDestroyed) return
            runOnUiThread(UiCallbackRunnable(12, this@OrderDispatchDetailActivity, message))
        }

        fun doneSuccess(list: List<DispatchOrderRecord>) {
            // The merge with the local store runs on a worker thread. The sequence is checked again
            // on the UI thread because a newer load may have started meanwhile.
            if (seq != loadSeq || isFinishing || isDestroyed) return
            thread(block = LoadRecordsTask(chatId, this, seq, list))
        }

        // Each page is requested from the success callback of the one before it, so pages load one
        // at a time in order. With 120 records, pages 1 and 2 give 50 each and page 3 gives 20,
        // which ends with 120. With exactly 100, page 3 is empty and ends the loop.
        fun fetchPage(page: Int) {
            // Reached only after page 200 came back full; what has been gathered so far is
            // delivered.
            if (page > maxPages) {
                doneSuccess(acc)
                return
            }
            NetworkManager.getDispatchOrderListPage(chatId, startTime, endTime, page, pageSize,
                object : NetworkManager.Callback<List<DispatchOrderRecord>> {
                    override fun onSuccess(data: List<DispatchOrderRecord>) {
                        // A stale page stops the chain here without calling doneSuccess.
                        if (seq != loadSeq || isFinishing || isDestroyed) return
                        if (data.isNotEmpty()) acc.addAll(data)
                        if (data.size < pageSize) {
                            doneSuccess(acc)
                        } else {
                            fetchPage(page + 1)
                        }
                    }

                    // The stale check for errors happens inside doneError.
                    override fun onError(error: String) {
                        doneError(error)
                    }
                })
        }

        fetchPage(1)
    }

    companion object {
        private const val EXTRA_CHAT_ID = "chat_id"

        /**
         * Static helper that shows the message as a toast through ToastUtils.
         */
        @JvmStatic
        fun showErrorToast(activity: OrderDispatchDetailActivity, message: String) = ToastUtils.showText(activity, message)
    }
}
