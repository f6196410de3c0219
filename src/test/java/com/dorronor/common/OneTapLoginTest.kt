package com.dorronor.common

import android.Manifest
import android.app.Activity
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface

import com.dorronor.common.fragment.ValidateCodeLoginFragment
import com.dorronor.server.AppServer
import com.dorronor.waimai.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OneTapLoginTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun deviceNumber(number: String?) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(number)
    }

    @Test
    fun oneTapLoginLogsInAndClosesTheScreen() {
        deviceNumber("13900139000")
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvLogin).visibility)
        activity.tickProtocol()
        activity.tap(R.id.tvLogin)
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(AppServer.accounts.contains("13900139000"))
        val metrics = activity.resources.displayMetrics
        val shorterSide = minOf(metrics.widthPixels, metrics.heightPixels)
        // The first dialogTheme value is the width in dp: the shorter screen side in dp, rounded
        // half up, minus 60. A 320 dp wide screen gives 320.5, truncated to 320, minus 60, which
        // is 260.
        assertEquals((shorterSide / metrics.density + 0.5f).toInt() - 60,
            JVerificationInterface.portraitConfig!!.values["dialogTheme"]!![0])
    }

    @Test
    fun withoutTheDeviceNumberOneTapLoginIsHidden() {
        deviceNumber(null)
        val activity = launch()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvLogin).visibility)
    }

    @Test
    fun aLateSdkInitAnswerAfterLeavingTheScreenDoesNotCrash() {
        deviceNumber("13900139000")
        val activity = launch()
        // The fragment is taken before navigating, while it is still the nav host's primary
        // fragment.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!
            .childFragmentManager.primaryNavigationFragment as ValidateCodeLoginFragment
        activity.tap(R.id.tvAccountLogin)
        // This calls the fragment after it has been navigated away from, as a late init answer
        // would. The test passes if nothing throws.
        fragment.initVerifyView()
    }

    @Test
    fun withoutPermissionOneTapLoginIsNotSupported() {
        // No deviceNumber call is made, so the permission is missing. The button still shows, but
        // the login attempt ends in the 不支持认证 toast.
        val activity = launch()
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.tvLogin).visibility)
        activity.tickProtocol()
        activity.tap(R.id.tvLogin)
        assertEquals("不支持认证", ShadowToast.getTextOfLatestToast())
    }
}
