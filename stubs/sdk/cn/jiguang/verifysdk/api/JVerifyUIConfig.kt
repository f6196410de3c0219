/*
 * Stand-in for the JiGuang verification SDK's auth page config: the builder keeps each value it is
 * given under its setter's name, so that it can be read back; nothing is drawn.
 */
package cn.jiguang.verifysdk.api

import android.view.View

class JVerifyUIConfig private constructor(val values: Map<String, List<Any?>>) {
    class Builder {
        private val values = HashMap<String, List<Any?>>()

        private fun keep(name: String, vararg value: Any?) = apply { values[name] = value.toList() }

        fun setDialogTheme(width: Int, height: Int, offsetX: Int, offsetY: Int, isBottom: Boolean) =
            keep("dialogTheme", width, height, offsetX, offsetY, isBottom)
        fun setLogoHidden(hidden: Boolean) = keep("logoHidden", hidden)
        fun setNumFieldOffsetY(offsetY: Int) = keep("numFieldOffsetY", offsetY)
        fun setNumberColor(color: Int) = keep("numberColor", color)
        fun setNumberSize(size: Int) = keep("numberSize", size)
        fun setSloganOffsetY(offsetY: Int) = keep("sloganOffsetY", offsetY)
        fun setSloganTextColor(color: Int) = keep("sloganTextColor", color)
        fun setLogBtnOffsetY(offsetY: Int) = keep("logBtnOffsetY", offsetY)
        fun setPrivacyOffsetY(offsetY: Int) = keep("privacyOffsetY", offsetY)
        fun setCheckedImgPath(path: String) = keep("checkedImgPath", path)
        fun setUncheckedImgPath(path: String) = keep("uncheckedImgPath", path)
        fun setLogBtnImgPath(path: String) = keep("logBtnImgPath", path)
        fun setPrivacyState(checked: Boolean) = keep("privacyState", checked)
        fun setLogBtnText(text: String) = keep("logBtnText", text)
        fun setLogBtnHeight(height: Int) = keep("logBtnHeight", height)
        fun setLogBtnWidth(width: Int) = keep("logBtnWidth", width)
        fun setAppPrivacyColor(baseColor: Int, protocolColor: Int) = keep("appPrivacyColor", baseColor, protocolColor)
        fun setPrivacyText(begin: String, and1: String, and2: String, end: String) =
            keep("privacyText", begin, and1, and2, end)
        fun setPrivacyCheckboxHidden(hidden: Boolean) = keep("privacyCheckboxHidden", hidden)
        fun setPrivacyTextCenterGravity(center: Boolean) = keep("privacyTextCenterGravity", center)
        fun setPrivacyTextSize(size: Int) = keep("privacyTextSize", size)
        /**
         * The view is only recorded, under customView0, customView1 and so on. It is never shown
         * and the callback is never called, whereas the SDK adds the view to its auth page and
         * calls the callback when the view is tapped.
         */
        fun addCustomView(view: View, finishFlag: Boolean, callback: JVerifyUIClickCallback?) =
            keep("customView" + values.keys.count { it.startsWith("customView") }, view, finishFlag, callback)
        fun build() = JVerifyUIConfig(HashMap(values))
    }
}

/** Called when a custom view of the auth page is tapped. */
interface JVerifyUIClickCallback
