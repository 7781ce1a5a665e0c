/*
 * Robolectric tests of the legal notice in front of SearchActivity and of the search it opens.
 * Before each test the MovieList cache is filled by hand. A test answers the notice by clicking a
 * dialog button and idling the main looper, so the accept or exit callback has run before it
 * checks whether the search fragment exists.
 */
package com.example.taltaltvsuper

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.ListRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * A search for "noticias" matches noticia and otra case-insensitively, in cache order, and
     * pelicula matches neither.
     */
    private val noticia = Movie("Noticias 24", "CANALES", "http://127.0.0.1/n.m3u8")
    private val otra = Movie("Las NOTICIAS de hoy", "CANALES", "http://127.0.0.1/h.m3u8")
    private val pelicula = Movie("Pelicula", "PELICULAS", "http://127.0.0.1/p.mp4")

    @Before
    fun fillCache() {
        // A filled cache keeps the search screen from loading the real playlists.
        MovieList.updateCacheFromRows(listOf(listOf(noticia, pelicula), listOf(otra)))
    }

    /**
     * setup() takes the activity through resume, so the notice is already showing when this
     * returns.
     */
    private fun start() = Robolectric.buildActivity(SearchActivity::class.java).setup().get()

    /**
     * As the tests assert, this is null until the notice is accepted.
     */
    private fun SearchActivity.searchFragment() =
        supportFragmentManager.findFragmentById(R.id.search_fragment_root) as SearchFragment?

    private fun answerNotice(button: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun noticeIsAskedOnceAndAcceptedOpensTheSearch() {
        val activity = start()
        val notice = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(notice.isShowing)
        assertNull(activity.searchFragment())
        answerNotice(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.searchFragment() != null)

        val again = start()
        // No new dialog appears, because the latest one is still the first notice, so acceptance
        // carries over to a later start.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(again.searchFragment() != null)
    }

    @Test
    fun declinedNoticeClosesTheApp() {
        val activity = start()
        answerNotice(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
        assertNull(activity.searchFragment())
    }

    @Test
    fun typedQueryListsMatchingTitlesAndPlaysThePickedOne() {
        val activity = start()
        answerNotice(DialogInterface.BUTTON_POSITIVE)
        val fragment = activity.searchFragment()!!
        val editor = activity.findViewById<EditText>(androidx.leanback.R.id.lb_search_text_editor)!!
        // The text change reaches the fragment's query callbacks, and idling lets any posted work
        // finish.
        editor.setText("noticias")
        shadowOf(Looper.getMainLooper()).idle()
        val cards = (fragment.resultsAdapter.get(0) as ListRow).adapter
        // The order follows the cache: noticia from the first row, then otra from the second.
        assertEquals(listOf(noticia, otra), (0 until cards.size()).map { cards.get(it) })

        activity.window.decorView.descendants().filterIsInstance<ImageCardView>()
            .first { it.titleText == "Noticias 24" }.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        assertEquals(noticia, started.getSerializableExtra("Movie"))

        // A blank query clears the results instead of matching every title.
        editor.setText(" ")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, fragment.resultsAdapter.size())
    }
}
