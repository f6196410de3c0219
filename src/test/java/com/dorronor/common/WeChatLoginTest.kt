package com.dorronor.common

import android.app.Activity
import android.view.View

import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.server.AppServer
import com.dorronor.waimai.R
import com.umeng.socialize.UMShareAPI

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WeChatLoginTest {
    private fun weChatUser(openid: String, unionid: String) {
        UMShareAPI.weChatUser = mapOf("openid" to openid, "unionid" to unionid, "name" to "张三",
            "profile_image_url" to "")
    }

    @Test
    fun boundWeChatUserLogsIn() {
        // Binding u-1 also creates the account for its phone number, so only the unionid decides
        // this login.
        AppServer.bindWeChat("u-1", "13600136000")
        weChatUser("o-1", "u-1")
        val activity = launch()
        activity.tickProtocol()
        activity.findViewById<View>(R.id.ivWechat).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The dialog has been dismissed by the time the activity finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun unboundWeChatUserGoesToBinding() {
        weChatUser("o-2", "u-2")
        val activity = launch()
        activity.tickProtocol()
        activity.tap(R.id.ivWechat)
        waitUntil { activity.navController().currentDestination!!.id == R.id.weChatBindFragment }
        // The auth info is kept on the activity-scoped view model, where the binding screen can
        // read it.
        assertEquals("u-2", activity.obtainViewModel(ValidateCodeViewModel::class.java).getWeChatAuthInfo()!!.unionid)
    }

    @Test
    fun noWeChatUserFailsOnceForTwoQuickTaps() {
        UMShareAPI.weChatUser = null
        val activity = launch()
        activity.tickProtocol()
        activity.tap(R.id.ivWechat)
        // The second tap must not add a toast, so shownToastCount stays at 1.
        activity.tap(R.id.ivWechat)
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
