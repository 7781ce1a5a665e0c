/*
 * Keeps the screen on, then passes the search screen setup to LegalNoticeGate.ensureAccepted as a
 * block.
 */
package com.example.taltaltvsuper

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

class SearchActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenStayAwake.apply(this)
        LegalNoticeGate.ensureAccepted(this) {
            setContentView(R.layout.activity_search)
            // Adds SearchFragment only when the container is empty, so a recreated activity keeps
            // its restored fragment. commitNow attaches it synchronously.
            if (supportFragmentManager.findFragmentById(R.id.search_fragment_root) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.search_fragment_root, SearchFragment())
                    .commitNow()
            }
        }
    }
}
