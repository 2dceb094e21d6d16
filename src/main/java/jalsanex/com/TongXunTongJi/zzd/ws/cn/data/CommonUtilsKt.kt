/*
 * Gathers small stateless helpers: StringBuilder concatenation that feeds AppLogger or HMSLog,
 * protobuf varint size sums, numeric steps, map and list creation, OkHttp request assembly and a
 * FIPS mode check on Tink and Conscrypt. Each helper is a @JvmStatic member of the companion
 * object, and the top-level functions at the end delegate to them. The file holds no shared state,
 * so calls can come in any order.
 */
@file:JvmName("CommonUtilsKt")

package jalsanex.com.TongXunTongJi.zzd.ws.cn.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.google.crypto.tink.shaded.protobuf.CodedOutputStream
import com.huawei.hms.support.log.HMSLog
import com.umeng.commonsdk.debug.UMLogUtils
import com.google.crypto.tink.config.internal.TinkFipsUtil
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Request

/** Small shared helpers for string building, logging, collections and FIPS checks. */
abstract class CommonUtils {
    companion object {
        @JvmStatic
        fun appendChar(
                builder: StringBuilder,
                expression: String,
                c: Char,
                other: StringBuilder,
                otherExpression: String,
        ) {
            // Only c is appended; expression, other and otherExpression are not read, so other is
            // never changed.
            builder.append(c)
        }

        @JvmStatic
        fun appendStringAndChar(
                builder: StringBuilder,
                text: String,
                other: StringBuilder,
                otherExpression: String,
                c: Char,
        ) {
            // text goes in before c, so "ab" and ';' give "ab;"; other and otherExpression are not
            // read.
            builder.append(text)
            builder.append(c)
        }

        /**
         * computeUInt32SizeNoTag gives the varint byte count of value, from 1 to 5, so 300 needs 2
         * bytes and sizeSumOfTwo(300, 4, 6) returns 12.
         */
        @JvmStatic
        fun sizeSumOfTwo(value: Int, first: Int, second: Int): Int = CodedOutputStream.computeUInt32SizeNoTag(value) + first + second

        @JvmStatic
        fun logDebugConcat(prefix: String, suffix: String, logger: AppLogger, tag: String) {
            // prefix and suffix are joined with no separator, so "count=" and "3" log "count=3" at
            // debug level.
            logger.d(tag, StringBuilder(prefix).append(suffix).toString())
        }

        /**
         * value is ignored. Returns true when TinkFipsUtil.useOnlyFips() is false.
         */
        @JvmStatic
        fun notFipsOnly(value: Int): Boolean = !TinkFipsUtil.useOnlyFips()

        /**
         * value is never read; the result is false only in FIPS-only mode, when Conscrypt reports
         * a non-FIPS build or cannot be reached.
         */
        @JvmStatic
        fun fipsCompatibleWithConscrypt(value: Int): Boolean {
            // When TinkFipsUtil.useOnlyFips() is false, this always returns true.
            if (TinkFipsUtil.useOnlyFips()) {
                // Only a Conscrypt BoringSSL FIPS build is acceptable in FIPS-only mode
                val isFipsBuild =
                        try {
                            // Through reflection, a missing Conscrypt class or method throws here
                            // and is caught below instead of failing when the class loads.
                            Class.forName("org.conscrypt.Conscrypt")
                                    .getMethod("isBoringSslFIPSBuild")
                                    .invoke(null) as Boolean
                        } catch (e: Exception) {
                            java.util.logging.Logger.getLogger(TinkFipsUtil::class.java.name).info("Conscrypt is not available or does not support checking for FIPS build.")
                            false
                        }
                if (!isFipsBuild) {
                    return false
                }
            }
            return true
        }

        /**
         * For example value 15, origin 10, scale 2 and offset 1 give (15 - 10) * 2 + 1 = 11.
         */
        @JvmStatic
        fun scaleAndOffset(value: Float, origin: Float, scale: Float, offset: Float): Float =
                (value - origin) * scale + offset

        /**
         * Integer.hashCode(value) is value itself, so value 3, hash 4 and multiplier 31 give 217;
         * larger results wrap around in Int arithmetic.
         */
        @JvmStatic
        fun hashStep(value: Int, hash: Int, multiplier: Int): Int =
                (Integer.hashCode(value) + hash) * multiplier

        /**
         * computeInt32SizeNoTag counts any negative value as 10 bytes, so sizeSumOfThree(-1, 1, 1,
         * 1) is 13 while value 1 gives 4.
         */
        @JvmStatic
        fun sizeSumOfThree(value: Int, first: Int, second: Int, third: Int): Int =
                CodedOutputStream.computeInt32SizeNoTag(value) + first + second + third

        /**
         * A negative delta converts to its two's-complement UInt and the sum wraps, so
         * uintPlus(5u, -1) is 4u.
         */
        @JvmStatic
        fun uintPlus(value: UInt, delta: Int): UInt = value + delta.toUInt()

        /**
         * endInclusive is read even for an empty range, so 5..1 with delta 1 gives 2.
         */
        @JvmStatic
        fun rangeEndPlus(range: IntRange, delta: Int): Int = range.endInclusive + delta

        /**
         * parent only supplies the context; with attachToRoot true the view joins root, not
         * parent, and LayoutInflater returns root instead of the inflated view.
         */
        @JvmStatic
        fun inflateLayout(parent: ViewGroup, layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
                LayoutInflater.from(parent.context).inflate(layoutId, root, attachToRoot)

        /**
         * An index outside 0 until array.size throws IndexOutOfBoundsException before function
         * runs; its result is returned unchanged.
         */
        @OptIn(ExperimentalUnsignedTypes::class)
        @JvmStatic
        fun invokeOnElement(array: ULongArray, index: Int, function: Function1<ULong, Any?>): Any? =
                function.invoke(array[index])

        /**
         * value lands between prefix and middle, so (7, "a", "b", "c") gives "a7bc".
         */
        @JvmStatic
        fun concatWithInt(value: Int, prefix: String, middle: String, suffix: String): String =
                StringBuilder(prefix).append(value).append(middle).append(suffix).toString()

        @JvmStatic
        fun trimmedText(text: EditText): String = text.text.toString().trim()

        /**
         * Only value is used; the default locale decides the mapping, so under a Turkish locale
         * "I" becomes a dotless "ı".
         */
        @JvmStatic
        fun lowercaseDefault(localeExpression: String, value: String, resultExpression: String): String {
            val locale = Locale.getDefault()
            return value.lowercase(locale)
        }

        /**
         * The caller's builder is mutated, so the returned string is everything already in it plus
         * the made URL.
         */
        @JvmStatic
        fun appendUrl(path: String, builder: StringBuilder): String {
            builder.append(UMLogUtils.makeUrl(path))
            return builder.toString()
        }

        @JvmStatic
        fun builderOf(first: String, second: String, third: String): StringBuilder =
                StringBuilder(first).append(second).append(third)

        /**
         * Any value already stored under key is replaced; the map holds this same list instance,
         * so elements the caller adds show up there.
         */
        @JvmStatic
        fun putNewList(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
            val list = ArrayList<Any?>()
            map[key] = list
            return list
        }

        /**
         * Same as putNewList but for any MutableMap, whose own ordering rules apply.
         */
        @JvmStatic
        fun putNewListInMap(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
            val list = ArrayList<Any?>()
            map[key] = list
            return list
        }

        @JvmStatic
        fun singleEntryMap(key: String, value: String): LinkedHashMap<String, String> {
            val map = LinkedHashMap<String, String>()
            map[key] = value
            return map
        }

        /**
         * value becomes its decimal string, so 42 gives "42"; the result is typed as a read-only
         * Map.
         */
        @JvmStatic
        fun singleIntEntryMap(value: Int, key: String): Map<String, String> =
                mapOf(key to value.toString())

        /**
         * Both ends are included; a start above endInclusive yields an iterator with no elements.
         */
        @JvmStatic
        fun rangeIterator(start: Int, endInclusive: Int): IntIterator = IntRange(start, endInclusive).iterator()

        /**
         * baseUrl and path are joined with no separator added, so the slash must come from one of
         * them; OkHttp's url() throws IllegalArgumentException for an invalid result.
         */
        @JvmStatic
        fun postTo(baseUrl: String, path: String, builder: Request.Builder, body: FormBody): Request.Builder =
                builder.url(baseUrl + path).post(body)

        /**
         * marker is not read; headers() replaces every header set on builder before this call, and
         * the request is built at once.
         */
        @JvmStatic
        fun buildWithAuthHeaders(
                manager: NetworkManager,
                flag: Boolean,
                mask: Int,
                marker: Any?,
                builder: Request.Builder,
        ): Request {
            // Bit 1 of the mask selects the default argument
            val headers = if (mask and 1 != 0) manager.getAuthHeaders() else manager.getAuthHeaders(flag)
            return builder.headers(headers).build()
        }

        @JvmStatic
        fun logInfoWithInt(value: Int, prefix: String, tag: String) {
            // A prefix "code=" and value 5 log "code=5" at info level.
            HMSLog.i(tag, StringBuilder(prefix).append(value).toString())
        }

        @JvmStatic
        fun logErrorMessage(e: Exception, builder: StringBuilder, tag: String) {
            // A null message appends the text "null"; builder keeps the appended message
            // afterwards.
            builder.append(e.message)
            HMSLog.e(tag, builder.toString())
        }

        /**
         * Returns normally only for null; any other value throws a ClassCastException with no
         * message.
         */
        @JvmStatic
        fun failIfNotNull(value: Any?) {
            if (value != null) {
                throw ClassCastException()
            }
        }

        /**
         * ("n=", 2, " items") logs "n=2 items" at debug level.
         */
        @JvmStatic
        fun logDebugWithInt(prefix: String, value: Int, suffix: String, logger: AppLogger, tag: String) {
            logger.d(tag, StringBuilder(prefix).append(value).append(suffix).toString())
        }

        @JvmStatic
        fun logErrorConcat(prefix: String, suffix: String, logger: AppLogger, tag: String) {
            // Same concatenation as logDebugConcat, but written at error level.
            logger.e(tag, StringBuilder(prefix).append(suffix).toString())
        }
    }
}

/**
 * Lets a ViewGroup inflate with its own context, for example parent.inflateLayout(id, parent,
 * false).
 */
fun ViewGroup.inflateLayout(layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
        CommonUtils.inflateLayout(this, layoutId, root, attachToRoot)

fun EditText.getTrimmedText(): String = CommonUtils.trimmedText(this)

fun logDebugConcat(prefix: String, suffix: String, logger: AppLogger, tag: String) =
        CommonUtils.logDebugConcat(prefix, suffix, logger, tag)

fun logErrorConcat(prefix: String, suffix: String, logger: AppLogger, tag: String) =
        CommonUtils.logErrorConcat(prefix, suffix, logger, tag)

/**
 * Logs at debug level through logDebugWithInt, with value placed between prefix and suffix.
 */
fun logWithCount(prefix: String, value: Int, suffix: String, logger: AppLogger, tag: String) =
        CommonUtils.logDebugWithInt(prefix, value, suffix, logger, tag)
