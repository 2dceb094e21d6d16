/*
 * Turns epoch milliseconds and server time strings into display text for chat messages and session
 * lists, and converts between millisecond timestamps and patterned date strings. Millisecond
 * inputs become LocalDateTime in the system default zone. String inputs go through
 * parseServerTime, which tries three layouts in turn. Both kinds then reach one of two
 * when-ladders that compare the value with the current time. The pattern helpers use
 * SimpleDateFormat pinned to Asia/Shanghai, and no mutable state is shared between calls.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeFormatterBuilder
import java.time.format.TextStyle
import java.time.temporal.WeekFields
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    private const val TAG = "DateUtils"

    /**
     * 将毫秒时间戳格式化为指定格式的北京时间字符串
     */
    fun formatMillisToDate(millis: Long, format: String = FORMAT_DEFAULT): String {
        // Zero and negative timestamps count as absent, so a 0 returned by parseDateToMillis comes
        // back here as an empty string.
        if (millis <= 0) return ""
        return try {
            // A new SimpleDateFormat is built per call because instances keep mutable parse state;
            // an invalid pattern throws here and ends in the catch, giving an empty string.
            val sdf = SimpleDateFormat(format, Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("Asia/Shanghai")
            }
            sdf.format(Date(millis))
        } catch (e: Exception) {
            AppLogger.e(TAG, "Error formatting millis: $millis", e)
            ""
        }
    }

    // 预定义 Formatter
    private val OUT_TIME = DateTimeFormatter.ofPattern("HH:mm", Locale.CHINA)
    /**
     * Fixed to Locale.CHINA so the output does not change with the device locale; HH gives 24-hour
     * time.
     */
    private val OUT_WITHOUT_YEAR = DateTimeFormatter.ofPattern("MM-dd HH:mm", Locale.CHINA)
    private val OUT_WITH_YEAR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.CHINA)
    private val OUT_DATE_ONLY = DateTimeFormatter.ofPattern("MM-dd", Locale.CHINA)
    private val OUT_DATE_WITH_YEAR = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.CHINA)
    
    // 预定义服务器时间解析 Formatter（支持多种格式）
    private val SERVER_TIME_FORMATTER = DateTimeFormatterBuilder()
        .appendPattern("yyyy-MM-dd HH:mm:ss")
        .toFormatter(Locale.getDefault())
    
    /**
     * Fallback tried only after SERVER_TIME_FORMATTER fails, for strings that stop at minutes such
     * as a value ending in 09:05.
     */
    private val SERVER_TIME_NO_SECONDS = DateTimeFormatterBuilder()
        .appendPattern("yyyy-MM-dd HH:mm")
        .toFormatter(Locale.getDefault())

    /**
     * 内部通用格式化逻辑
     */
    private fun formatTimeInternal(dateTime: LocalDateTime, now: LocalDateTime): String {
        val date = dateTime.toLocalDate()
        val today = now.toLocalDate()

        val timeStr = dateTime.format(OUT_TIME)

        // Branch order matters: the year test runs before the yesterday and same-week tests, so a
        // message from December 31 seen on January 1 prints as full yyyy-MM-dd HH:mm rather than
        // 昨天, and a week spanning New Year never shows a weekday.
        return when {
            // 1. 今天：只显示时间
            date == today -> timeStr

            // 2. 跨年：显示 "yyyy-MM-dd HH:mm"
            dateTime.year != now.year -> dateTime.format(OUT_WITH_YEAR)

            // 3. 昨天：显示 "昨天 HH:mm"
            date == today.minusDays(1) -> "昨天 $timeStr"

            // 4. 本周内：显示 "周几 HH:mm"
            isSameWeek(date, today) -> {
                val weekDay = dateTime.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.CHINA)
                "$weekDay $timeStr"
            }

            // 5. 本年内：显示 "MM-dd HH:mm"
            else -> dateTime.format(OUT_WITHOUT_YEAR)
        }
    }

    /**
     * 通用格式化逻辑
     * - 今天: HH:mm
     * - 跨年: "yyyy-MM-dd HH:mm"
     * - 昨天: "昨天 HH:mm"
     * - 本周: "周一 HH:mm"
     * - 本年: "MM-dd HH:mm"
     */
    fun formatChatTime(millis: Long): String {
        if (millis <= 0) return ""
        return try {
            val messageTime = Instant.ofEpochMilli(millis)
            // Uses the system default zone, not the fixed Asia/Shanghai of formatMillisToDate, so
            // today and yesterday follow the device time zone.
            val dateTime = LocalDateTime.ofInstant(messageTime, ZoneId.systemDefault())
            val now = LocalDateTime.now(ZoneId.systemDefault())
            formatTimeInternal(dateTime, now)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Error formatting chat time: $millis", e)
            ""
        }
    }

    /**
     * 格式化聊天时间 (支持服务器时间字符串)
     * 将 "yyyy-MM-dd HH:mm:ss" 转换为友好格式
     */
    fun formatChatTimeFromString(timeStr: String?): String {
        if (timeStr.isNullOrEmpty()) return ""
        
        // Unparseable input is shown as it stands rather than blank, so an unknown layout still
        // displays something.
        val dateTime = parseServerTime(timeStr) ?: return timeStr // 解析失败返回原字符串
        val now = LocalDateTime.now(ZoneId.systemDefault())
        return formatTimeInternal(dateTime, now)
    }
    
    /**
     * 解析服务器时间字符串
     * 支持多种格式，自动尝试
     */
    private fun parseServerTime(timeStr: String): LocalDateTime? {
        // 尝试 1: 带秒的格式 "yyyy-MM-dd HH:mm:ss"
        try {
            // Each attempt catches Throwable and falls through, and the first layout that parses
            // the whole string wins; for example, a value with a T separator fails both
            // space-separated patterns and is read by ISO_LOCAL_DATE_TIME.
            return LocalDateTime.parse(timeStr, SERVER_TIME_FORMATTER)
        } catch (e: Throwable) {
            // 忽略，尝试下一个
        }
        
        // 尝试 2: 不带秒的格式 "yyyy-MM-dd HH:mm"
        try {
            return LocalDateTime.parse(timeStr, SERVER_TIME_NO_SECONDS)
        } catch (e: Throwable) {
            // 忽略，尝试下一个
        }
        
        // 尝试 3: ISO 格式 "yyyy-MM-dd'T'HH:mm:ss"
        try {
            return LocalDateTime.parse(timeStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        } catch (e: Throwable) {
            // 忽略
        }
        
        // 解析失败
        return null
    }

    /**
     * 会话时间专用格式化逻辑
     * - 今天：HH:mm (00:03)
     * - 跨年：2024-01-30
     * - 昨天：昨天
     * - 同周：周六
     * - 同年：01-12 / 12-29
     */
    fun formatSessionTime(millis: Long): String {
        if (millis <= 0) return ""
        return try {
            val messageTime = Instant.ofEpochMilli(millis)
            val dateTime = LocalDateTime.ofInstant(messageTime, ZoneId.systemDefault())
            val now = LocalDateTime.now(ZoneId.systemDefault())
            formatSessionTimeInternal(dateTime, now)
        } catch (e: Exception) {
            AppLogger.e(TAG, "Error formatting session time: $millis", e)
            ""
        }
    }

    /**
     * 会话时间专用格式化逻辑 (支持服务器时间字符串)
     */
    fun formatSessionTimeFromString(timeStr: String?): String {
        if (timeStr.isNullOrEmpty()) return ""
        
        val dateTime = parseServerTime(timeStr) ?: return timeStr
        val now = LocalDateTime.now(ZoneId.systemDefault())
        return formatSessionTimeInternal(dateTime, now)
    }

    /**
     * Same branch order as formatTimeInternal, but the output is date-only beyond today: yesterday
     * gives just 昨天 with no time, and other days drop HH:mm.
     */
    private fun formatSessionTimeInternal(dateTime: LocalDateTime, now: LocalDateTime): String {
        val date = dateTime.toLocalDate()
        val today = now.toLocalDate()
        val timeStr = dateTime.format(OUT_TIME)

        return when {
            // 1. 今天(00:00 ~ 23:59)：只显示时间到分就可以，带冒号
            date == today -> timeStr

            // 2. 跨年 (非今年)：显示 yyyy-MM-dd
            dateTime.year != now.year -> dateTime.format(OUT_DATE_WITH_YEAR)

            // 3. 昨天：显示 "昨天"
            date == today.minusDays(1) -> "昨天"

            // 4. 同周：显示 "周六" (不带年月日)
            isSameWeek(date, today) -> {
                 dateTime.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.CHINA)
            }

            // 5. 普通月(日)：显示 "12-29"
            else -> dateTime.format(OUT_DATE_ONLY)
        }
    }
    
    /**
     * Compares both the week number and the week-based year, so an equal week number in another
     * year does not match; where a week starts follows WeekFields for Locale.CHINA.
     */
    private fun isSameWeek(date1: LocalDate, date2: LocalDate): Boolean {
        val weekFields = WeekFields.of(Locale.CHINA)
        return date1.get(weekFields.weekOfWeekBasedYear()) == date2.get(weekFields.weekOfWeekBasedYear()) &&
        date1.get(weekFields.weekBasedYear()) == date2.get(weekFields.weekBasedYear())
    }

    /**
     * 将日期字符串转换为毫秒时间戳 (北京时间)
     */
    fun parseDateToMillis(dateString: String?, format: String = FORMAT_DEFAULT): Long {
        // Null, empty and unparseable input all give 0, which the millis formatters above treat as
        // no time.
        if (dateString.isNullOrEmpty()) return 0L
        return try {
            val sdf = SimpleDateFormat(format, Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("Asia/Shanghai")
            }
            sdf.parse(dateString)?.time ?: 0L
        } catch (e: Exception) {
            AppLogger.e(TAG, "Error parsing date: $dateString", e)
            0L
        }
    }

    /**
     * Default layout for both SimpleDateFormat helpers, the same layout parseServerTime tries
     * first.
     */
    private const val FORMAT_DEFAULT = "yyyy-MM-dd HH:mm:ss"
}
