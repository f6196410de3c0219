package com.dorronor.common

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorronor.waimai.R

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command's host (not a test): launches the app's launcher activity under Robolectric,
 * with the server replacement running, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launch()
        val destination = activity.navController().currentDestination!!.id
        println("${activity.javaClass.simpleName} shows ${activity.resources.getResourceEntryName(destination)}:")
        // Starting at the nav host prints only the current screen's views.
        show(activity.findViewById(R.id.nav_host), "")
    }

    private fun show(view: View, indent: String) {
        // Invisible and gone views are skipped, along with all of their children.
        if (view.visibility != View.VISIBLE) {
            return
        }
        val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        // Buttons and edit fields are TextViews too, so their text is printed, with " (disabled)"
        // added when they are disabled.
        val text = if (view is TextView) " \"${view.text}\"" + if (view.isEnabled) "" else " (disabled)" else ""
        println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                show(view.getChildAt(i), "$indent  ")
            }
        }
    }
}
