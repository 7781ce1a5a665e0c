package com.example.taltaltvsuper

import android.app.Activity
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start: Robolectric starts the manifest's TV launcher activity as the launcher would,
 * and this prints the texts its first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLeanbackLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        val windows = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.window?.decorView)
        println("${launcher.simpleName}:")
        windows.flatMap { it.descendants().filterIsInstance<TextView>().filter { v -> v.isShown && v.text.isNotBlank() } }
            .forEach { println("  ${it.text}") }
    }
}
