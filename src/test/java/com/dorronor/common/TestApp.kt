/*
 * Helpers shared by the Robolectric tests: launching the launcher activity with the server
 * running, finding its NavController, ticking the agreement box, tapping a view, and polling the
 * main looper until a condition holds.
 */
package com.dorronor.common

import android.os.Looper
import android.view.View

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.dorronor.server.AppServer
import com.dorronor.waimai.R

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the server replacement, then the app's launcher activity as Android starts it. */
fun launch(): FragmentActivity {
    val app = RuntimeEnvironment.getApplication()
    // AppServer.start returns at once when the server is already running, so every test can call
    // launch.
    AppServer.start(app.getString(R.string.server_url))
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activity = Class.forName(intent.component!!.className) as Class<FragmentActivity>
    // setup() takes the activity through create, start and resume, so its fragments are in place
    // when it is returned.
    return Robolectric.buildActivity(activity, intent).setup().get()
}

fun FragmentActivity.navController(): NavController = Navigation.findNavController(this, R.id.nav_host)

fun FragmentActivity.tickProtocol() {
    findViewById<AppCompatCheckBox>(R.id.cbProtocol).isChecked = true
}

fun FragmentActivity.tap(id: Int) {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until [done] holds, while the server answers on other threads. */
fun waitUntil(done: () -> Boolean) {
    // This allows up to 200 rounds of 25 ms, about five seconds, before the test fails.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) {
            return
        }
        Thread.sleep(25)
    }
    fail("timed out")
}
