package com.example.taltaltvsuper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

object LegalNoticeGate {
    private const val PREFS = "legal_notice"
    private const val KEY_ACCEPTED = "accepted"

    /**
     * Runs [block] once the user has accepted the notice: at once if accepted before, else after
     * Aceptar. Salir runs nothing and finishes [activity].
     */
    fun ensureAccepted(activity: Activity, block: () -> Unit) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_ACCEPTED, false)) return block()
        AlertDialog.Builder(activity)
            .setTitle(R.string.legal_notice_title)
            .setMessage(R.string.legal_notice_text)
            .setCancelable(false)
            .setPositiveButton(R.string.legal_notice_accept) { _, _ ->
                prefs.edit().putBoolean(KEY_ACCEPTED, true).apply()
                block()
            }
            .setNegativeButton(R.string.legal_notice_exit) { _, _ -> activity.finish() }
            .show()
    }
}
