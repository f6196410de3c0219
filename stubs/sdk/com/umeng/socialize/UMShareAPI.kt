/*
 * Stand-in for the UMeng social SDK's entry (a sign-in service, not rebuilt): it answers with the
 * WeChat user that the device holds, which is this stand-in's own state, or with an error when the
 * device holds none, as when WeChat is not installed. The answer comes later on the main thread.
 */
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor() {
    fun getPlatformInfo(activity: Activity, platform: SHARE_MEDIA, listener: UMAuthListener) {
        listener.onStart(platform)
        Handler(Looper.getMainLooper()).post {
            val user = weChatUser
            if (user == null) {
                listener.onError(platform, ACTION_INFO, IllegalStateException("WeChat is not installed"))
            } else {
                listener.onComplete(platform, ACTION_INFO, user.toMutableMap())
            }
        }
    }

    companion object {
        private const val ACTION_INFO = 2

        /** The device's WeChat user: openid, unionid, name, profile_image_url; null for none. */
        var weChatUser: Map<String, String>? = null

        fun get(context: Context) = UMShareAPI()
    }
}
