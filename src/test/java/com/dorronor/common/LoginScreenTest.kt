/*
 * Robolectric tests of the code login screen as the launcher opens it. They check the starting
 * destination and the default +86 area code, the back arrow, the phone field's clear icon and
 * get-code button, the agreement box that guards every login route, the password link and the
 * agreement links. Each test starts the in-process AppServer through launch() and drives the UI
 * with tap(), which idles the main looper.
 */
package com.dorronor.common

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.dorronor.server.AppServer
import com.dorronor.waimai.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @Test
    fun opensOnTheCodeLoginScreen() {
        val activity = launch()
        assertEquals(R.id.validateCodeLoginFragment, activity.navController().currentDestination!!.id)
        // The view model's default area code, 86, is shown with a plus sign.
        assertEquals("+86", activity.findViewById<TextView>(R.id.tvInternationalCode).text.toString())
        assertEquals("我已阅读并同意《用户政策》和《隐私协议》",
            activity.findViewById<TextView>(R.id.tvProtocol).text.toString())
    }

    @Test
    fun backArrowClosesTheScreen() {
        val activity = launch()
        activity.tap(R.id.ivBack)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phoneFieldShowsClearIconAndEnablesGetCodeFromElevenCharacters() {
        val activity = launch()
        val phone = activity.findViewById<EditText>(R.id.etPhoneNum)
        val clean = activity.findViewById<View>(R.id.ivCleanPhoneNum)
        val getCode = activity.findViewById<View>(R.id.tvGetValidateCode)
        assertEquals(View.INVISIBLE, clean.visibility)
        // Ten digits show the clear icon but keep get-code disabled. Appending an eleventh digit
        // enables it, so the threshold is exactly eleven characters.
        phone.setText("1380013800")
        assertEquals(View.VISIBLE, clean.visibility)
        assertFalse(getCode.isEnabled)
        phone.append("0")
        assertTrue(getCode.isEnabled)
        // Clearing returns both the icon and the button to their starting state.
        activity.tap(R.id.ivCleanPhoneNum)
        assertEquals("", phone.text.toString())
        assertEquals(View.INVISIBLE, clean.visibility)
        assertFalse(getCode.isEnabled)
    }

    @Test
    fun untickedProtocolStopsEveryLoginWithAToast() {
        val activity = launch()
        activity.findViewById<EditText>(R.id.etPhoneNum).setText("13800138009")
        for (id in listOf(R.id.tvGetValidateCode, R.id.tvLogin, R.id.ivWechat)) {
            // Toasts are reset for each button, so each button must toast exactly once on its own.
            ShadowToast.reset()
            activity.tap(id)
            assertEquals("请先同意《用户政策》和《隐私协议》", ShadowToast.getTextOfLatestToast())
            assertEquals(1, ShadowToast.shownToastCount())
        }
        // The sleep and idle give any request that slipped through time to reach the server and
        // answer. After that there must be no SMS code, no progress dialog and no navigation.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(AppServer.smsCodes["+8613800138009"])
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(R.id.validateCodeLoginFragment, activity.navController().currentDestination!!.id)
    }

    @Test
    fun passwordLoginLinkNavigates() {
        val activity = launch()
        activity.tap(R.id.tvAccountLogin)
        assertEquals(R.id.accountLoginFragment, activity.navController().currentDestination!!.id)
    }

    @Test
    fun protocolLinksOpenTheirDocuments() {
        val activity = launch()
        val protocol = activity.findViewById<TextView>(R.id.tvProtocol)
        val text = protocol.text as Spanned
        for ((name, url) in listOf("《用户政策》" to R.string.user_policy_url, "《隐私协议》" to R.string.privacy_url)) {
            val start = text.indexOf(name)
            // single() fails if a title has no span or more than one. onClick is called directly
            // because no real touch is made.
            text.getSpans(start, start + name.length, ClickableSpan::class.java).single().onClick(protocol)
            // nextStartedActivity removes the intent it returns, so the second round of the loop
            // sees only its own intent.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(activity.getString(url), intent.dataString)
        }
    }
}
