package com.dorronor.common.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.postJson

import org.json.JSONObject

/**
 * Shared by the login screen's fragments: the SMS code request, the area code, the WeChat auth
 * info and the login's success.
 */
class ValidateCodeViewModel(application: Application) : AndroidViewModel(application) {
    val sendSmsSuccessFlag = MutableLiveData<Boolean>()
    /**
     * Held without the plus, as "86"; the screen shows it as "+86".
     */
    val internationalCode = MutableLiveData("86")
    val loginSuccessFlag = MutableLiveData<Boolean>()

    /** Set by InputValidateCodeFragment while it is showing. */
    var inputCodeWindow = false
    /**
     * Lives as long as the activity, so the WeChat answer survives moves between the login
     * fragments.
     */
    private var weChatAuthInfo: WeChatLoginBean? = null

    /**
     * Asks the server to send a code to +internationalCode phone.
     */
    fun getValidateCode(phone: String) {
        // For example, "86" with "13800138000" asks for a code to +8613800138000.
        val body = JSONObject().put("areaCode", internationalCode.value).put("phone", phone)
        // Using the application context keeps the request from holding on to any activity.
        postJson(getApplication(), "sms/send", body)
            .subscribe({ sendSmsSuccessFlag.value = true }, { ToastUtil.show(it.message) })
    }

    fun isInputCodeWindow() = inputCodeWindow

    fun markLoginSuccess() {
        loginSuccessFlag.value = true
    }

    fun getWeChatAuthInfo() = weChatAuthInfo

    fun setWeChatAuthInfo(info: WeChatLoginBean?) {
        weChatAuthInfo = info
    }
}
