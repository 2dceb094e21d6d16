/*
 * Shows a chat's history as a calendar of whole months, from the month of its earliest stored
 * message up to the current month, and marks the days that have messages. onCreate reads the
 * extras, initView sets up a 7-column grid, and loadMessageDates reads the chat's messages on a
 * background executor. Back on the UI thread it fills messageDates and calls buildCalendarData.
 * That method flattens every month into the shared items list as MonthHeader, WeekdayHeader and
 * DayCell entries, which the adapter and the span lookup both read. Tapping a day goes through
 * onDateSelected, which opens the chat screen for that date.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.data.local.DatabaseManager
import jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.BaseActivity
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.Executors

class ChatHistoryDateActivity : BaseActivity() {

    companion object {
        const val EXTRA_CHAT_ID = "chat_id"
        const val EXTRA_CHAT_TYPE = "chat_type"
        const val EXTRA_SELECTED_DATE = "selected_date"
        const val RESULT_DATE_SELECTED = 1001

        private const val TYPE_MONTH_HEADER = 0
        private const val TYPE_WEEKDAY_HEADER = 1
        private const val TYPE_DAY = 2
    }

    private lateinit var rvCalendar: RecyclerView

    private var chatId: Int = 0
    private var chatType: Int = 1
    private var selectedDate: String? = null

    /**
     * One flat list holding the rows of every month; the adapter gets this activity, and
     * getSpanSize indexes into the same list, so both must agree on its order.
     */
    internal val items = mutableListOf<CalendarListItem>()
    private var adapter: ChatHistoryDateAdapter? = null
    private val executor = Executors.newSingleThreadExecutor()
    private var currentMonthPosition = 0
    /**
     * Holds "yyyy-MM-dd" strings of days that have at least one message; it is filled before
     * buildCalendarData runs so each DayCell can be flagged.
     */
    private val messageDates = HashSet<String>()


    /**
     * When earliestMonthTime is null (no messages), startCal stays at now, so only the current
     * month is built. A start month later than the current month skips the loop and leaves items
     * empty.
     */
    private fun buildCalendarData(earliestMonthTime: Long?) {
        items.clear()

        val todayCal = Calendar.getInstance()
        val currentYear = todayCal.get(Calendar.YEAR)
        val currentMonth = todayCal.get(Calendar.MONTH)

        val startCal = Calendar.getInstance()
        if (earliestMonthTime != null) {
            startCal.timeInMillis = earliestMonthTime
        }

        val startYear = startCal.get(Calendar.YEAR)
        val startMonth = startCal.get(Calendar.MONTH)

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        sdf.format(Date())

        val tmpCal = Calendar.getInstance()

        var year = startYear
        var month = startMonth
        var foundCurrentMonth = false

        // Walks month by month, including the current month; only the year and month are compared,
        // so the day part of the start time does not matter.
        while (year < currentYear || (year == currentYear && month <= currentMonth)) {
            if (year == currentYear && month == currentMonth) {
                // Index of this month's MonthHeader, used as the scroll target.
                currentMonthPosition = items.size
                foundCurrentMonth = true
            }

            items.add(MonthHeader("${year}年${month + 1}月"))
            items.add(WeekdayHeader())

            // clear() drops the time fields so the Calendar points at day 1 at midnight, and the
            // day strings are formatted from that.
            tmpCal.clear()
            tmpCal.set(year, month, 1)

            val maxDay = tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH)
            val firstDayOfWeek = tmpCal.get(Calendar.DAY_OF_WEEK)
            // Number of leading cells from the previous month (weeks start on Monday)
            val offset = (firstDayOfWeek + 5) % 7

            if (offset > 0) {
                val prevCal = tmpCal.clone() as Calendar
                prevCal.add(Calendar.DAY_OF_MONTH, -offset)
                for (i in 0 until offset) {
                    val dateStr = sdf.format(prevCal.time)
                    val dayNum = prevCal.get(Calendar.DAY_OF_MONTH)
                    items.add(DayCell(dayNum, dateStr, false, messageDates.contains(dateStr)))
                    prevCal.add(Calendar.DAY_OF_MONTH, 1)
                }
            }

            for (d in 1..maxDay) {
                tmpCal.set(Calendar.DAY_OF_MONTH, d)
                val dateStr = sdf.format(tmpCal.time)
                items.add(DayCell(d, dateStr, true, messageDates.contains(dateStr)))
            }

            // Pads the last week to a full row, for example 2 leading cells plus 31 days makes 33,
            // and 33%7=5 leaves 2 trailing cells. When the total is 35, (7-0)%7 gives 0.
            val totalUsed = offset + maxDay
            val remaining = (7 - totalUsed % 7) % 7
            if (remaining > 0) {
                // Starts from the last day of the month and steps forward, so the trailing cells
                // show days 1, 2 and so on of the next month.
                val nextCal = tmpCal.clone() as Calendar
                nextCal.set(Calendar.DAY_OF_MONTH, maxDay)
                nextCal.add(Calendar.DAY_OF_MONTH, 1)
                for (i in 0 until remaining) {
                    val dateStr = sdf.format(nextCal.time)
                    val dayNum = nextCal.get(Calendar.DAY_OF_MONTH)
                    items.add(DayCell(dayNum, dateStr, false, messageDates.contains(dateStr)))
                    nextCal.add(Calendar.DAY_OF_MONTH, 1)
                }
            }

            month++
            if (month > 11) {
                month = 0
                year++
            }
        }

        if (!foundCurrentMonth) {
            currentMonthPosition = 0
        }

        adapter = ChatHistoryDateAdapter(this)
        rvCalendar.adapter = adapter


        // The position is 0 when the current month is first or missing, so no scroll is needed.
        // post waits until the RecyclerView has laid out the new adapter.
        if (currentMonthPosition > 0) {
            rvCalendar.post { scrollToCurrentMonth() }
        }
    }

    private fun scrollToCurrentMonth() {
        val lm = rvCalendar.layoutManager
        if (lm is GridLayoutManager) {
            lm.scrollToPositionWithOffset(currentMonthPosition, 0)
        }
    }

    /**
     * Marks the chosen day for the adapter, hands it to the chat screen through a static field,
     * and finishes this activity. It does not return a result through RESULT_DATE_SELECTED.
     */
    fun onDateSelected(dateStr: String) {
        selectedDate = dateStr
        adapter?.notifyDataSetChanged()

        AppLogger.d("ChatHistoryDate", "Date selected: $dateStr, chatType=$chatType")

        // Tell ChatRoomActivity which date to scroll to
        ChatRoomActivity.pendingScrollToDate = Pair(chatId, dateStr)

        // Open the matching chat room
        val targetClass = if (chatType == 2) {
            GroupChatActivity::class.java
        } else {
            SingleChatActivity::class.java
        }
        val intent = Intent(this, targetClass).apply {
            putExtra(EXTRA_CHAT_ID, chatId)
            // CLEAR_TOP with SINGLE_TOP brings an existing chat screen forward and clears the
            // activities above it, instead of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
        finish()
    }

    private fun loadMessageDates() {
        executor.execute {
            // Runs off the main thread; the results go only into local collections, and
            // messageDates is changed only inside runOnUiThread.
            val db = DatabaseManager.getDatabase(this)
            val messages = db.messageDao().getMessagesByChatId(chatId)

            val dateSet = HashSet<String>()
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            for (m in messages) {
                dateSet.add(sdf.format(Date(m.createdAt)))
            }

            // This is the exact time of the oldest message; buildCalendarData uses only its year
            // and month.
            val earliestMonthTime = messages.minByOrNull { it.createdAt }?.createdAt

            runOnUiThread {
                messageDates.clear()
                messageDates.addAll(dateSet)
                buildCalendarData(earliestMonthTime)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_history_date)

        chatId = intent.getIntExtra(EXTRA_CHAT_ID, 0)
        chatType = intent.getIntExtra(EXTRA_CHAT_TYPE, 1)

        initView()
        loadMessageDates()
    }

    override fun onDestroy() {
        // shutdown stops new tasks, but a load that is already running still finishes and posts to
        // the UI thread.
        executor.shutdown()
        super.onDestroy()
    }

    private fun initView() {
        findViewById<View>(R.id.btn_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_name).text = "选择日期"

        rvCalendar = findViewById(R.id.rv_calendar)
        val gridLayoutManager = GridLayoutManager(this, 7)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Month and weekday headers span the full row; getOrNull gives any out-of-range position a
                // single column instead of throwing.
                return when (items.getOrNull(position)) {
                    is MonthHeader, is WeekdayHeader -> 7
                    else -> 1
                }
            }
        }
        rvCalendar.layoutManager = gridLayoutManager
    }
}
