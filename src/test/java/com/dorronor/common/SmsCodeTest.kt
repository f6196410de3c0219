/*
 * Tests the SMS code request end to end against AppServer. A valid mainland number gets a
 * six-digit code, stored under the full number, and opens the code input fragment; a number the
 * server refuses shows the server's message and the screen stays put. waitUntil polls because
 * postJson answers on an io thread before the result is posted back to the main looper.
 */
package com.dorronor.common

import android.os.Looper
import android.widget.EditText

import com.dorronor.common.fragment.InputValidateCodeFragment
import com.dorronor.common.utils.obtainViewModel
import com.dorronor.common.viewmodel.ValidateCodeViewModel
import com.dorronor.server.AppServer
import com.dorronor.waimai.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SmsCodeTest {
    @Test
    fun sentCodeOpensTheCodeInputOnce() {
        val activity = launch()
        val nav = activity.navController()
        activity.tickProtocol()
        activity.findViewById<EditText>(R.id.etPhoneNum).setText("13800138000")
        activity.tap(R.id.tvGetValidateCode)
        waitUntil { nav.currentDestination!!.id == R.id.inputValidateCodeFragment }
        // The server keys codes by "+", area code and phone, so 86 and 13800138000 give
        // +8613800138000.
        assertTrue(AppServer.smsCodes["+8613800138000"]!!.matches(Regex("\\d{6}")))
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!
        val input = host.childFragmentManager.primaryNavigationFragment as InputValidateCodeFragment
        assertEquals("validateCodeLogin", input.requireArguments().getString("from"))
        // This is true because InputValidateCodeFragment's onResume sets it on the activity-scoped
        // view model.
        assertTrue(activity.obtainViewModel(ValidateCodeViewModel::class.java).isInputCodeWindow())
        // Back on the login screen, the success already acted on does not open the code input again.
        nav.popBackStack()
        // Idling runs the pending fragment transaction, so the login fragment is back before the
        // destination is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.validateCodeLoginFragment, nav.currentDestination!!.id)
    }

    @Test
    fun refusedNumberShowsTheServersMessage() {
        val activity = launch()
        activity.tickProtocol()
        // The number starts with 2, so it fails the server's rule of 1 followed by ten digits. No
        // code is stored, and the server's msg becomes the toast.
        activity.findViewById<EditText>(R.id.etPhoneNum).setText("23800138000")
        activity.tap(R.id.tvGetValidateCode)
        waitUntil { ShadowToast.getTextOfLatestToast() == "手机号码格式不正确" }
        assertNull(AppServer.smsCodes["+8623800138000"])
        assertEquals(R.id.validateCodeLoginFragment, activity.navController().currentDestination!!.id)
    }
}
