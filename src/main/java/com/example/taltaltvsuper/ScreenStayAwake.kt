/*
 * Keeps an activity's screen on while its window is visible, using a window flag.
 */
package com.example.taltaltvsuper

import android.app.Activity
import android.view.WindowManager

object ScreenStayAwake {
    fun apply(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
