/*
 * JUnit tests of PlaylistLoader.load and of MovieList's row cache. The first test serves an M3U
 * from a local HttpServer and loads it beside a path that does not exist. The second writes rows
 * straight into the cache and reads them back through each accessor.
 */
package com.example.taltaltvsuper

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetSocketAddress

class MovieListTest {

    @Test
    fun playlistsLoadIntoOneRowEachAndAFailedOneGivesAnEmptyRow() {
        // The first entry's quoted tvg-name holds a comma, so only the comma after the closing
        // quote starts the title. The #EXTVLCOPT line is skipped and is not taken as the URL.
        val m3u = """
            #EXTM3U
            #EXTINF:-1 tvg-name="Uno, HD" group-title="Chile",Canal Uno
            #EXTVLCOPT:http-user-agent=VLC
            http://127.0.0.1/uno.m3u8
            #EXTINF:-1,Película Dos
            http://127.0.0.1/dos.mp4
        """.trimIndent().toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/lista.m3u") { exchange ->
            exchange.sendResponseHeaders(200, m3u.size.toLong())
            exchange.responseBody.use { it.write(m3u) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            // No context serves /no.m3u, so the server answers 404 and that source becomes an
            // empty second row.
            PlaylistLoader.load(listOf(PlaylistSource("CANALES", "$base/lista.m3u"), PlaylistSource("NADA", "$base/no.m3u")))
        } finally {
            server.stop(0)
        }
        val expected = listOf(
            Movie("Canal Uno", "CANALES", "http://127.0.0.1/uno.m3u8"),
            Movie("Película Dos", "CANALES", "http://127.0.0.1/dos.mp4"),
        )
        assertEquals(listOf(expected, emptyList()), MovieList.getCachedRows())
    }

    @Test
    fun cacheReadsByRowPositionAndAShortCacheReadsEmpty() {
        val (a, b, c, d, e) = (1..5).map { Movie("t$it", null, "u$it") }
        MovieList.updateCacheFromRows(listOf(listOf(a, b), emptyList(), listOf(c), listOf(a), listOf(d, e)))
        assertEquals(listOf(a, b, c, a, d, e), MovieList.getList())
        // As asserted, the first four rows are the channels and the fifth holds the movies, even
        // when a movie repeats.
        assertEquals(listOf(a, b, c, a), MovieList.channelsOnline())
        assertEquals(listOf(d, e), MovieList.peliculasOnline())

        // A one-row cache reads its missing rows as empty rather than failing.
        MovieList.updateCacheFromRows(listOf(listOf(a)))
        assertEquals(listOf(a), MovieList.channelsOnline())
        assertEquals(emptyList<Movie>(), MovieList.peliculasOnline())
        MovieList.updateCacheFromRows(emptyList())
        assertEquals(emptyList<Movie>(), MovieList.getList() + MovieList.channelsOnline() + MovieList.peliculasOnline())
    }
}
