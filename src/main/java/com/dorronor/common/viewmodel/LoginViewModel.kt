/*
 * Sends the one-tap token or the WeChat profile to the server and shows the shared progress dialog
 * while the request runs. The outcome is reported through LiveData flags, and failures become
 * toasts of the server's message. WeChat authorisation goes through the UMeng SDK with a listener
 * supplied by the caller, which then passes the resulting bean to loginByWeChat.
 */
package com.dorronor.common.viewmodel

import android.app.Activity
import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dorronor.common.model.WeChatLoginBean
import com.dorronor.common.utils.ProgressDialogUtil
import com.dorronor.common.utils.ToastUtil
import com.dorronor.common.utils.postJson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.Single

import org.json.JSONObject

/**
 * Logs in at the server by one-tap token or by WeChat.
 */
class LoginViewModel : ViewModel() {
    /**
     * This file only ever sets these flags to true, and always on the main thread, because
     * postJson answers there.
     */
    val loginSuccessFlag = MutableLiveData<Boolean>()
    val needWeChatBindFlag = MutableLiveData<Boolean>()

    fun loginAuth(token: String, context: Context?) {
        // context must not be null: the !! throws NullPointerException before any dialog or
        // request.
        request(context!!, "login/auth", JSONObject().put("token", token))
            .subscribe({ loginSuccessFlag.value = true }, { ToastUtil.show(it.message) })
    }

    fun doWeChatAuth(activity: Activity, listener: UMAuthListener) {
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, listener)
    }

    /**
     * A bound account logs in; an unbound one needs binding to a phone number first.
     */
    fun loginByWeChat(bean: WeChatLoginBean, context: Context?) {
        val body = JSONObject().put("openid", bean.openid).put("unionid", bean.unionid)
            .put("name", bean.name).put("imageUrl", bean.imageUrl)
        request(context!!, "login/wechat", body).subscribe({
            if (it.getBoolean("bound")) {
                loginSuccessFlag.value = true
            } else {
                // An unbound user leaves loginSuccessFlag unset, so the screen stays open for
                // binding.
                needWeChatBindFlag.value = true
            }
        }, { ToastUtil.show(it.message) })
    }

    private fun request(context: Context, path: String, body: JSONObject): Single<JSONObject> {
        ProgressDialogUtil.showProgressDialog(context)
        // doFinally runs after success, error or disposal, so the dialog shown just before is
        // always dismissed once the request ends.
        return postJson(context, path, body).doFinally { ProgressDialogUtil.dismiss(context) }
    }
}
