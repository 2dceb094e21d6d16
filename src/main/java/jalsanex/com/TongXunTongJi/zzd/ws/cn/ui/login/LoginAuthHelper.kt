/*
 * Provides the pieces of a one-click phone-number login: a carrier-name normalizer, a one-line
 * summary of the token callback JSON, a guarded completion step, and the full UI config for the
 * auth page. The `authHelper` and `authRunning` fields hold shared login state, and `finishOnce`
 * clears them together under `lock` before it hands the result to the UI thread.
 * `buildAuthUiConfig` first calls the setters it knows directly on the SDK builder. It then looks
 * up optional popup and animation setters by name through reflection, mostly via
 * `applyBuilderOption`, and skips any the linked SDK lacks. `create()` is called only after every
 * option has been tried.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.login

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.core.content.ContextCompat
import jalsanex.com.TongXunTongJi.zzd.ws.cn.R
import jalsanex.com.TongXunTongJi.zzd.ws.cn.utils.AppLogger
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import java.io.Serializable
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONObject

object LoginAuthHelper {
    /**
     * Holds the current SDK helper instance. It is volatile so other threads see the latest value,
     * and `finishOnce` resets it to null together with `authRunning` under `lock`.
     */
    @Volatile
    var authHelper: PhoneNumberAuthHelper? = null

    /**
     * Monitor that `finishOnce` takes so `authRunning` and `authHelper` are cleared as one step.
     */
    val lock = Any()

    /**
     * Flag marking a login flow in progress; `finishOnce` sets it back to false.
     */
    @Volatile
    var authRunning = false

    @Volatile
    var startTime: Long = 0L

    /**
     * Returns null for null or blank input, otherwise the first matching carrier code, checked in
     * the order cmcc, cucc, ctcc. Because the first match wins, a string holding both "CMCC" and
     * "unicom" yields "cmcc". Unknown names come back unchanged; for example, "China Unicom"
     * lowercases to contain "unicom" and gives "cucc".
     */
    fun carrierCode(vendor: String?): String? {
        if (vendor.isNullOrBlank()) return null
        val upper = vendor.uppercase(Locale.ROOT)
        val lower = vendor.lowercase(Locale.ROOT)
        return when {
            upper.contains("CMCC") || vendor.contains("移动") || lower.contains("cmcc") -> "cmcc"
            upper.contains("CUCC") || vendor.contains("联通") || lower.contains("cucc") || lower.contains("unicom") -> "cucc"
            upper.contains("CTCC") || vendor.contains("电信") || lower.contains("ctcc") || lower.contains("telecom") -> "ctcc"
            else -> vendor
        }
    }

    /**
     * 把 getLoginToken 回调的 JSON 提炼成一行摘要（code / msg / vendor / token / keys）；
     * 解析失败时返回原文的前 200 个字符。
     */
    fun parsePayload(raw: String): String {
        // Blank input returns a fixed marker instead of attempting to parse.
        if (raw.isBlank()) return "payload=(blank)"
        return try {
            val obj = JSONObject(raw)
            val rawCode = obj.optString("code")
            // Each field uses its alternate key when the primary is missing or blank, since
            // `optString` returns an empty string for an absent key. For example,
            // {"resultCode":"X1"} gives code=X1, and the empty fields print as nothing after "=".
            val code = rawCode.ifBlank { obj.optString("resultCode") }
            val rawMsg = obj.optString("msg")
            val msg = rawMsg.ifBlank { obj.optString("message") }
            val rawCarrier = obj.optString("vendor")
            val carrier = rawCarrier.ifBlank { obj.optString("carrier") }
            val rawToken = obj.optString("token")
            val token = rawToken.ifBlank { obj.optString("accessToken") }
            // The message is cut to 30 characters so the summary stays on one short line.
            val compactMsg = msg.take(30)
            val rawKeys = obj.keys()
            val rawKeyList = rawKeys.asSequence().toList()
            // The keys are sorted so the summary lists them in the same order whatever order the
            // JSON object iterates in.
            val sortedKeys = rawKeyList.sorted()
            val keysStr = sortedKeys.joinToString(",")
            "code=$code msg=$compactMsg vendor=$carrier token=$token keys=$keysStr"
        } catch (e: Exception) {
            "payloadRaw=${raw.take(200)}"
        }
    }

    /**
     * Runs only on the first call with a given `done` box; later calls return at once, so the
     * callback fires at most once per box. The shared state is cleared on the calling thread
     * before the callback is posted.
     */
    fun finishOnce(done: Ref.BooleanRef, activity: Activity, callback: (String) -> Unit, result: String) {
        if (done.element) return
        done.element = true
        // 先在当前线程清掉 authRunning + authHelper，再把回调切到 UI 线程
        synchronized(lock) {
            authRunning = false
            authHelper = null
        }
        // Posts the callback through `runOnUiThread`, so callers may invoke this from SDK callback
        // threads and the callback still touches views on the main thread.
        activity.runOnUiThread { callback(result) }
    }

    /**
     * Builds the auth page config, resolving colors and drawables from the given activity's
     * resources.
     */
    fun buildAuthUiConfig(activity: Activity): AuthUIConfig {
        val bgColor = ContextCompat.getColor(activity, R.color.auth_page_bg)
        val whiteColor = ContextCompat.getColor(activity, R.color.auth_white)
        val primaryColor = ContextCompat.getColor(activity, R.color.auth_primary)
        val textHint = ContextCompat.getColor(activity, R.color.auth_text_hint)

        ContextCompat.getDrawable(activity, R.drawable.login_logo)
        val oneClickBg = ContextCompat.getDrawable(activity, R.drawable.auth_btn_primary)
        val checkedDrawable = ContextCompat.getDrawable(activity, R.drawable.auth_check_on)
        val uncheckDrawable = ContextCompat.getDrawable(activity, R.drawable.auth_check_off)

        // These setters are called directly, so each of them must exist in the SDK the app
        // compiles against.
        val builder = AuthUIConfig.Builder()
            // 状态栏
            .setStatusBarColor(bgColor)
            .setLightColor(true)
            .setNavHidden(true)
            // 页面背景
            .setPageBackgroundDrawable(ColorDrawable(bgColor))
            // Logo
            .setLogoHidden(true)
            .setNumberColor(primaryColor)
            // 手机号：32dp 粗体
            .setNumberSizeDp(32)
            .setNumberTypeface(Typeface.DEFAULT_BOLD)
            .setNumFieldOffsetY(328)
            .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setSloganHidden(true)
            // 一键登录按钮
            .setLogBtnText("本机号码一键登录")
            .setLogBtnBackgroundDrawable(oneClickBg)
            .setLogBtnHeight(48)
            .setLogBtnMarginLeftAndRight(35)
            .setLogBtnOffsetY(456)
            .setLogBtnTextColor(bgColor)
            .setLogBtnTextSizeDp(18)
            // 切换「短信验证码登录」
            .setSwitchAccHidden(false)
            .setSwitchAccText("短信验证码登录")
            .setSwitchAccTextColor(whiteColor)
            .setSwitchAccTextSizeDp(14)
            .setSwitchOffsetY(536)
            // 勾选框与协议
            .setCheckboxHidden(false)
            .setCheckBoxWidth(20)
            .setCheckBoxHeight(20)
            .setCheckedImgDrawable(checkedDrawable)
            .setUncheckedImgDrawable(uncheckDrawable)
            .setPrivacyState(false)
            .setPrivacyTextSizeDp(11)
            .setAppPrivacyColor(textHint, whiteColor)
            .setAppPrivacyOne("《平台服务协议》", "user")
            .setAppPrivacyTwo("《隐私政策》", "privacy")
            .setPrivacyBefore("同意 ")
            .setPrivacyConectTexts(arrayOf("和"))
            .setPrivacyEnd("")
            // 协议页通过自定义 action 打开
            .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)
            .setPrivacyMargin(20)
            .setPrivacyOffsetY(412)
            .setProtocolAction("jalsanex.com.TongXunTongJi.zzd.ws.cn.PROTOCOL_WEB")
            .setPackageName(activity.packageName)
            .setWebViewStatusBarColor(bgColor)
            .setWebNavColor(bgColor)
            .setWebNavTextColor(primaryColor)
            .setWebNavTextSize(18)
        // ----- 隐私协议弹窗 -----
        // 弹窗相关 setter 通过反射调用，SDK 中不存在的方法会被跳过
        val pbgColor   = ContextCompat.getColor(activity, R.color.auth_page_bg)
        // The popup colors come from the same four color resources as the page itself.
        val ptxtColor  = ContextCompat.getColor(activity, R.color.auth_primary)
        val pbtnColor  = ContextCompat.getColor(activity, R.color.auth_white)
        val phintColor = ContextCompat.getColor(activity, R.color.auth_text_hint)
        // The builder's runtime class, whose public methods are searched by name for the optional
        // setters below.
        val tClz = builder.javaClass
        // Each option is applied only if the builder has a public one-argument setter with that
        // name; otherwise it is silently skipped.
        applyBuilderOption(tClz, builder, "setPrivacyAlertIsNeedShow", true)
        applyBuilderOption(tClz, builder, "setPrivacyAlertIsNeedAutoLogin", true)
        applyBuilderOption(tClz, builder, "setPrivacyAlertGravity", Gravity.CENTER)
        applyBuilderOption(tClz, builder, "setPrivacyAlertWidth", 280)
        applyBuilderOption(tClz, builder, "setPrivacyAlertHeight", 260)
        applyBuilderOption(tClz, builder, "setPrivacyAlertCornerRadiusArray", intArrayOf(14, 14, 14, 14))
        applyBuilderOption(tClz, builder, "setPrivacyAlertBackgroundColor", pbgColor)
        applyBuilderOption(tClz, builder, "setPrivacyAlertMaskColor", Int.MIN_VALUE)
        applyBuilderOption(tClz, builder, "setTapPrivacyAlertMaskCloseAlert", true)
        applyBuilderOption(tClz, builder, "setPrivacyAlertCloseBtnShow", true)
        applyBuilderOption(tClz, builder, "setPrivacyAlertCloseIvWidth", 24)
        applyBuilderOption(tClz, builder, "setPrivacyAlertCloseIvHeight", 24)
        applyBuilderOption(tClz, builder, "setPrivacyAlertTitleContent", "阅读并同意以下协议")
        applyBuilderOption(tClz, builder, "setPrivacyAlertTitleColor", ptxtColor)
        applyBuilderOption(tClz, builder, "setPrivacyAlertTitleTextSize", 18)
        applyBuilderOption(tClz, builder, "setPrivacyAlertTitleAlignment", Gravity.CENTER)
        applyBuilderOption(tClz, builder, "setPrivacyAlertTitleOffsetY", 18)
        applyBuilderOption(tClz, builder, "setPrivacyAlertContentBaseColor", phintColor)
        applyBuilderOption(tClz, builder, "setPrivacyAlertContentColor", pbtnColor)
        applyBuilderOption(tClz, builder, "setPrivacyAlertContentTextSize", 14)
        applyBuilderOption(tClz, builder, "setPrivacyAlertContentAlignment", Gravity.CENTER)
        applyBuilderOption(tClz, builder, "setPrivacyAlertContentGravity", Gravity.CENTER)
        applyBuilderOption(tClz, builder, "setPrivacyAlertBefore", "为了保证您的个人信息安全，使用登录功能需要先阅读并同意")
        applyBuilderOption(tClz, builder, "setPrivacyAlertContentHorizontalMargin", 20)
        applyBuilderOption(tClz, builder, "setPrivacyAlertContentVerticalMargin", 16)
        applyBuilderOption(tClz, builder, "setPrivacyAlertBtnGravity", Gravity.CENTER)
        applyBuilderOption(tClz, builder, "setPrivacyAlertBtnTextSize", 17)
        applyBuilderOption(tClz, builder, "setPrivacyAlertBtnWidth", 240)
        applyBuilderOption(tClz, builder, "setPrivacyAlertBtnHeight", 44)
        applyBuilderOption(tClz, builder, "setPrivacyAlertBtnContent", "已阅读并同意")
        applyBuilderOption(tClz, builder, "setPrivacyAlertBtnTextColor", pbgColor)
        try {
            // Builds a rounded button background with the radius converted from 8dp to pixels; at
            // density 3.0 that is 24f px. This setter is found by its exact `Drawable` parameter
            // type, because `applyBuilderOption` handles only Boolean, Int, String and IntArray
            // values.
            val btnDrawable = GradientDrawable().apply {
                setColor(pbtnColor)
                cornerRadius = 8f * activity.resources.displayMetrics.density
            }
            tClz.methods.firstOrNull { it.name == "setPrivacyAlertBtnBackgroundImgDrawable" && it.parameterTypes.size == 1 && it.parameterTypes[0] == Drawable::class.java }
                ?.invoke(builder, btnDrawable)
        } catch (e: Exception) {
            AppLogger.w("A1a1", "setPrivacyAlertBtnBackgroundImgDrawable failed: ${e.message}")
        }
        // 弹窗正文颜色
        try {
            // Matched by name and two parameters only. Any failure here is swallowed without a
            // log, unlike the drawable setter above.
            tClz.methods.firstOrNull { it.name == "setPrivacyAlertContentColors" && it.parameterTypes.size == 2 }
                ?.invoke(builder, phintColor, pbtnColor)
        } catch (_: Throwable) {}
        // ----- 页面切换动画 -----
        // 逐个反射尝试可能存在的动画 setter，不存在的直接跳过
        val aClz = builder.javaClass
        // Animation resource ids passed to whichever animation setters the builder exposes.
        val valIn  = R.anim.slide_in_right
        val valOut = R.anim.slide_out_left
        // Each name is tried on its own, so if several single-int setters exist, every one found
        // is invoked with the in or out animation.
        listOf(
            "setAuthPageActIn" to valIn,
            "setAuthPageActOut" to valOut,
            "setAuthPageInAnimation" to valIn,
            "setAuthPageOutAnimation" to valOut,
            "setActivityInAnimation" to valIn,
            "setActivityOutAnimation" to valOut,
        ).forEach { (name, value) ->
            try {
                val m = aClz.methods.firstOrNull {
                    it.name == name && it.parameterTypes.size == 1 &&
                        (it.parameterTypes[0] == Int::class.javaPrimitiveType ||
                            it.parameterTypes[0] == Int::class.javaObjectType)
                }
                if (m != null) m.invoke(builder, value)
            } catch (_: Throwable) {}
        }
        // Two-int variants receive the in and out animations together, as (valIn, valOut).
        listOf(
            "setAuthPageActInOut","setAuthPageActAnimation","setAuthPageAnimation","setAuthPageAnim","setActivityAnimation",
        ).forEach { name ->
            try {
                val m = aClz.methods.firstOrNull {
                    it.name == name && it.parameterTypes.size == 2 &&
                        (it.parameterTypes[0] == Int::class.javaPrimitiveType || it.parameterTypes[0] == Int::class.javaObjectType) &&
                        (it.parameterTypes[1] == Int::class.javaPrimitiveType || it.parameterTypes[1] == Int::class.javaObjectType)
                }
                if (m != null) m.invoke(builder, valIn, valOut)
            } catch (_: Throwable) {}
        }
        // `create()` runs last so every direct and reflective option above is included in the
        // config.
        return builder.create()
    }

    /** 通过反射把一个配置项应用到 AuthUIConfig.Builder，SDK 没定义的方法名直接忽略。 */
    fun applyBuilderOption(
        clz: Class<*>,
        builder: AuthUIConfig.Builder,
        setter: String,
        value: Serializable,
    ) {
        // setter 的参数可能是基本类型，也可能是包装类型（Boolean / Integer），两种都接受。
        try {
            // Maps the value to the parameter type to look for. Any other `Serializable` value
            // returns without doing anything.
            val paramClz: Class<*> = when (value) {
                is Boolean -> Boolean::class.javaPrimitiveType!!
                is Int -> Int::class.javaPrimitiveType!!
                is String -> String::class.java
                is IntArray -> IntArray::class.java
                else -> return
            }
            // Takes the first public method with this name and one parameter whose type is the
            // expected class, or boxed Boolean or Integer. Reflection boxes or unboxes the
            // argument when it invokes the method.
            val m = clz.methods.firstOrNull { m ->
                m.name == setter && m.parameterTypes.size == 1 &&
                    (m.parameterTypes[0] == paramClz ||
                        m.parameterTypes[0] == Boolean::class.javaObjectType ||
                        m.parameterTypes[0] == Int::class.javaObjectType)
            }
            // If no setter is found, nothing is invoked and nothing is logged.
            if (m != null) {
                m.invoke(builder, value)
                AppLogger.d("A1a1", "Applied $setter = $value")
            }
            // 找不到方法就静默跳过
        } catch (e: Throwable) {
            // Catches any `Throwable`, including exceptions thrown by the setter itself, logs it,
            // and lets the config build continue.
            AppLogger.w("A1a1", "Failed to apply $setter: ${e.message}")
        }
    }
}
