package com.example.taltaltvsuper

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/** Downloads the M3U playlists into [MovieList]'s cache, one row per source, in order. */
object PlaylistLoader {
    private val started = AtomicBoolean(false)
    private val client by lazy { OkHttpClient() }

    /**
     * Loads [MovieList.playlists] on a thread of its own, once per run and only while the cache is
     * empty. [onDone] then runs on the main thread.
     */
    fun startOnce(onDone: () -> Unit) {
        if (MovieList.getList().isNotEmpty() || !started.compareAndSet(false, true)) return
        thread(name = "PlaylistLoader") {
            load(MovieList.playlists)
            Handler(Looper.getMainLooper()).post(onDone)
        }
    }

    /**
     * A source that fails gives an empty row, so every row keeps its position. The rows loaded so
     * far are published after each source.
     */
    fun load(sources: List<PlaylistSource>) {
        val rows = ArrayList<List<Movie>>()
        for (source in sources) {
            rows += runCatching { parse(download(source.m3uUrl), source.rowTitle) }.getOrDefault(emptyList())
            MovieList.updateCacheFromRows(rows)
        }
    }

    private fun download(url: String): String =
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code} $url" }
            response.body!!.string()
        }

    /** An #EXTINF line gives the title; the next line that is not a comment is its stream URL. */
    private fun parse(m3u: String, rowTitle: String): List<Movie> {
        val movies = ArrayList<Movie>()
        var title: String? = null
        for (line in m3u.lineSequence().map(String::trim)) {
            when {
                line.startsWith("#EXTINF") -> title = titleOf(line)
                line.isEmpty() || line.startsWith("#") -> Unit
                title != null -> {
                    movies += Movie(title, rowTitle, line)
                    title = null
                }
            }
        }
        return movies
    }

    /** The title follows the first comma outside the quoted attributes. */
    private fun titleOf(extinf: String): String {
        var quoted = false
        for ((i, c) in extinf.withIndex()) {
            if (c == '"') quoted = !quoted else if (c == ',' && !quoted) return extinf.substring(i + 1).trim()
        }
        return ""
    }
}
