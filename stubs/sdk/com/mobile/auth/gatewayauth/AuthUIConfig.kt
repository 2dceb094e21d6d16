// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth, not served by any
// registry): the look of the carrier's auth page. The stand-in shows no auth page, so the options
// are only recorded (by setter name, without "set") for whoever wants to read them back.
package com.mobile.auth.gatewayauth

import android.graphics.Typeface
import android.graphics.drawable.Drawable

class AuthUIConfig private constructor(val options: Map<String, Any?>) {

    class Builder {
        private val options = LinkedHashMap<String, Any?>()

        private fun put(key: String, value: Any?): Builder { options[key] = value; return this }

        fun setStatusBarColor(value: Int): Builder = put("statusBarColor", value)
        fun setLightColor(value: Boolean): Builder = put("lightColor", value)
        fun setNavHidden(value: Boolean): Builder = put("navHidden", value)
        fun setPageBackgroundDrawable(value: Drawable?): Builder = put("pageBackgroundDrawable", value)
        fun setLogoHidden(value: Boolean): Builder = put("logoHidden", value)
        fun setNumberColor(value: Int): Builder = put("numberColor", value)
        fun setNumberSizeDp(value: Int): Builder = put("numberSizeDp", value)
        fun setNumberTypeface(value: Typeface?): Builder = put("numberTypeface", value)
        fun setNumFieldOffsetY(value: Int): Builder = put("numFieldOffsetY", value)
        fun setNumberLayoutGravity(value: Int): Builder = put("numberLayoutGravity", value)
        fun setSloganHidden(value: Boolean): Builder = put("sloganHidden", value)
        fun setLogBtnText(value: String): Builder = put("logBtnText", value)
        fun setLogBtnBackgroundDrawable(value: Drawable?): Builder = put("logBtnBackgroundDrawable", value)
        fun setLogBtnHeight(value: Int): Builder = put("logBtnHeight", value)
        fun setLogBtnMarginLeftAndRight(value: Int): Builder = put("logBtnMarginLeftAndRight", value)
        fun setLogBtnOffsetY(value: Int): Builder = put("logBtnOffsetY", value)
        fun setLogBtnTextColor(value: Int): Builder = put("logBtnTextColor", value)
        fun setLogBtnTextSizeDp(value: Int): Builder = put("logBtnTextSizeDp", value)
        fun setSwitchAccHidden(value: Boolean): Builder = put("switchAccHidden", value)
        fun setSwitchAccText(value: String): Builder = put("switchAccText", value)
        fun setSwitchAccTextColor(value: Int): Builder = put("switchAccTextColor", value)
        fun setSwitchAccTextSizeDp(value: Int): Builder = put("switchAccTextSizeDp", value)
        fun setSwitchOffsetY(value: Int): Builder = put("switchOffsetY", value)
        fun setCheckboxHidden(value: Boolean): Builder = put("checkboxHidden", value)
        fun setCheckBoxWidth(value: Int): Builder = put("checkBoxWidth", value)
        fun setCheckBoxHeight(value: Int): Builder = put("checkBoxHeight", value)
        fun setCheckedImgDrawable(value: Drawable?): Builder = put("checkedImgDrawable", value)
        fun setUncheckedImgDrawable(value: Drawable?): Builder = put("uncheckedImgDrawable", value)
        fun setPrivacyState(value: Boolean): Builder = put("privacyState", value)
        fun setPrivacyTextSizeDp(value: Int): Builder = put("privacyTextSizeDp", value)
        fun setPrivacyBefore(value: String): Builder = put("privacyBefore", value)
        fun setPrivacyConectTexts(value: Array<String>): Builder = put("privacyConectTexts", value)
        fun setPrivacyEnd(value: String): Builder = put("privacyEnd", value)
        fun setProtocolLayoutGravity(value: Int): Builder = put("protocolLayoutGravity", value)
        fun setPrivacyMargin(value: Int): Builder = put("privacyMargin", value)
        fun setPrivacyOffsetY(value: Int): Builder = put("privacyOffsetY", value)
        fun setProtocolAction(value: String): Builder = put("protocolAction", value)
        fun setPackageName(value: String): Builder = put("packageName", value)
        fun setWebViewStatusBarColor(value: Int): Builder = put("webViewStatusBarColor", value)
        fun setWebNavColor(value: Int): Builder = put("webNavColor", value)
        fun setWebNavTextColor(value: Int): Builder = put("webNavTextColor", value)
        fun setWebNavTextSize(value: Int): Builder = put("webNavTextSize", value)
        fun setAppPrivacyColor(baseColor: Int, color: Int): Builder = put("appPrivacyColor", Pair(baseColor, color))
        fun setAppPrivacyOne(name: String, url: String): Builder = put("appPrivacyOne", Pair(name, url))
        fun setAppPrivacyTwo(name: String, url: String): Builder = put("appPrivacyTwo", Pair(name, url))

        fun create(): AuthUIConfig = AuthUIConfig(LinkedHashMap(options))
    }
}
