/*
 * Stand-in for the JiGuang verification SDK's entry (a sign-in service, not rebuilt): it keeps the
 * auth page configs it is given and draws no page. One-tap login is possible when the device reports
 * its own phone number; loginAuth then answers 6000 with a token that names that number.
 */
package cn.jiguang.verifysdk.api

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

object JVerificationInterface {
    private var initSuccess = false
    var portraitConfig: JVerifyUIConfig? = null
    var landscapeConfig: JVerifyUIConfig? = null

    fun init(context: Context, callback: RequestCallback<String>) {
        initSuccess = true
        // This stub always reports success at once, whereas the SDK's init can fail.
        callback.onResult(8000, "init success")
    }

    fun isInitSuccess() = initSuccess

    fun checkVerifyEnable(context: Context?) = phoneNumber(context) != null

    fun setCustomUIWithConfig(portrait: JVerifyUIConfig, landscape: JVerifyUIConfig) {
        portraitConfig = portrait
        landscapeConfig = landscape
    }

    fun loginAuth(context: Context?, listener: VerifyListener) {
        val number = phoneNumber(context)
        if (number == null) {
            listener.onResult(6001, "no phone number on this device", null)
        } else {
            listener.onResult(6000, "jverify:$number", null)
        }
    }

    private fun phoneNumber(context: Context?): String? {
        if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return manager.line1Number?.takeIf { it.isNotEmpty() }
    }
}
