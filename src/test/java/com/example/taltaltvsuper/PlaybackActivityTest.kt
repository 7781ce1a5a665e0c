/*
 * Robolectric tests of PlaybackActivity. The first test serves a tiny HLS playlist from a local
 * HttpServer and starts the activity on a Movie that points at it. It then checks the request
 * headers the player sends, the title and description shown, and that the play/pause action
 * follows the activity's pause. The second test starts the activity with no Movie extra and checks
 * only that it still hosts a PlaybackVideoFragment and shuts down without throwing.
 */
package com.example.taltaltvsuper

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.leanback.widget.PlaybackControlsRow
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlaybackActivityTest {

    @Test
    fun playsTheMovieUrlWithTheFragmentHeadersAndShowsItsTitle() {
        // The server's own thread fills this queue, so the test blocks on it instead of sleeping.
        val requests = ArrayBlockingQueue<Headers>(10)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.offer(exchange.requestHeaders)
            // A minimal HLS media playlist: one ten-second segment and no end tag. The same body
            // answers every path.
            val body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg.ts\n".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/live/canal.m3u8"
            val intent = Intent().putExtra("Movie", Movie("Canal Uno", "Noticias", url))
            val controller = Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup()
            val activity = controller.get()

            // Waits up to ten seconds for the player's first request. The !! fails the test if
            // none came.
            val headers = requests.poll(10, TimeUnit.SECONDS)!!
            // Runs the main-thread messages that playback queued, so that views and controls are
            // current before the asserts.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(headers.getFirst("User-Agent").startsWith("Mozilla/5.0 (Linux; Android 10; TV)"))
            // The expected Referer and Origin keep the URL's scheme and host and drop the port;
            // Referer also keeps a trailing slash.
            assertEquals("http://127.0.0.1/", headers.getFirst("Referer"))
            assertEquals("http://127.0.0.1", headers.getFirst("Origin"))
            assertEquals("*/*", headers.getFirst("Accept"))
            val texts = activity.window.decorView.descendants().filterIsInstance<TextView>().map { it.text.toString() }
            assertTrue(texts.toList().containsAll(listOf("Canal Uno", "Noticias")))
            // The play/pause button shows pause while the movie plays, and play again after onPause.
            val row = (activity.supportFragmentManager.fragments.single() as PlaybackVideoFragment)
                .adapter.get(0) as PlaybackControlsRow
            val playPause = row.primaryActionsAdapter.get(0) as PlaybackControlsRow.PlayPauseAction
            assertEquals(PlaybackControlsRow.PlayPauseAction.INDEX_PAUSE, playPause.index)
            controller.pause()
            assertEquals(PlaybackControlsRow.PlayPauseAction.INDEX_PLAY, playPause.index)
            // Ends the activity's lifecycle while the server is still up.
            controller.stop().destroy()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun withoutAMovieThereIsNoPlayerAndNoCrash() {
        val controller = Robolectric.buildActivity(PlaybackActivity::class.java, Intent()).setup()
        assertTrue(controller.get().supportFragmentManager.fragments.single() is PlaybackVideoFragment)
        controller.pause().stop().destroy()
    }
}
