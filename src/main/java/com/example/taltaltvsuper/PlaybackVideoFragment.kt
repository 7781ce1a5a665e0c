/*
 * Plays one Movie full-screen, with Leanback transport controls on top of an ExoPlayer. onCreate
 * reads the Movie from the hosting activity's intent and builds a player whose HTTP requests go
 * through a shared OkHttp client, with headers derived from the stream host. It wraps the player
 * in a LeanbackPlayerAdapter and a PlaybackTransportControlGlue, then sets a media item whose MIME
 * type is guessed from the URL extension, and prepares it. The glue is told to play once prepared,
 * so playback starts without user input. onPause pauses through the glue, and onDestroy releases
 * the player.
 */
package com.example.taltaltvsuper

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.leanback.app.VideoSupportFragment
import androidx.leanback.app.VideoSupportFragmentGlueHost
import androidx.leanback.media.PlaybackTransportControlGlue
import androidx.leanback.widget.PlaybackControlsRow
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.leanback.LeanbackPlayerAdapter
import okhttp3.OkHttpClient
import java.util.Locale
import java.util.concurrent.TimeUnit

class PlaybackVideoFragment : VideoSupportFragment() {

    companion object {
        private const val TAG = "PlaybackVideo"

        /** Periodo de actualización del adaptador del reproductor (ms). */
        private const val UPDATE_PERIOD_MS = 16

        /**
         * Created lazily once and shared by every fragment instance through the companion. It
         * allows 30 s to connect, 60 s between reads and 120 s for a whole call, and it follows
         * redirects, including ones that switch between http and https.
         */
        private val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .callTimeout(120, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build()
        }

        /**
         * The fixed user agent and the headers are computed once from the stream URL and set as
         * default request properties. They therefore go with every request this player makes,
         * including requests for segments on other hosts.
         */
        private fun buildExoPlayer(context: Context, streamUrl: String): ExoPlayer {
            val headers = httpHeadersForUrl(streamUrl)
            val httpFactory = OkHttpDataSource.Factory(httpClient)
                .setUserAgent(
                    "Mozilla/5.0 (Linux; Android 10; TV) AppleWebKit/537.36 Chrome/120.0.0.0 Safari/537.36",
                )
                .setDefaultRequestProperties(headers)
            val mediaSourceFactory = DefaultMediaSourceFactory(httpFactory)
            // Playback starts once 2.5 s is buffered, or 5 s after a stall. The loader aims to
            // keep at least 15 s ahead and stops fetching at 120 s.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    15_000, // minBuffer
                    120_000, // maxBuffer
                    2_500, // bufferForPlayback
                    5_000, // bufferForPlaybackAfterRebuffer
                )
                .build()
            // Passing true makes the player request audio focus itself and react when another app
            // takes it.
            val audioAttrs = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                .build()
            return ExoPlayer.Builder(context)
                .setMediaSourceFactory(mediaSourceFactory)
                .setLoadControl(loadControl)
                .setAudioAttributes(audioAttrs, /* handleAudioFocus = */ true)
                .build()
        }

        private fun httpHeadersForUrl(streamUrl: String): Map<String, String> {
            val uri = Uri.parse(streamUrl)
            val host = uri.host ?: return emptyMap()
            val scheme = uri.scheme ?: "https"
            val base = "$scheme://$host"
            val (referer, originHeader) = when {
                // contains matches any host holding the text, subdomains included. Those hosts get
                // fixed https values whatever the stream's own scheme is.
                host.contains("tvstream.example", ignoreCase = true) ->
                    "https://tvstream.example/" to "https://tvstream.example"
                host.contains("gia.tv", ignoreCase = true) ->
                    "https://gia.tv/" to "https://gia.tv"
                else -> "$base/" to base
            }
            return mapOf(
                "Referer" to referer,
                "Origin" to originHeader,
                "Accept" to "*/*",
            )
        }

        /**
         * Matches on the part before any query string, lowercased with Locale.ROOT. For example, a
         * path ending in Live.M3U8?token=x is treated as HLS. An extension not listed leaves the
         * MIME type unset, so the media source factory detects the format itself.
         */
        private fun buildMediaItem(url: String): MediaItem {
            val builder = MediaItem.Builder().setUri(url)
            val pathLower = url.substringBefore('?').lowercase(Locale.ROOT)
            when {
                pathLower.endsWith(".m3u8") -> {
                    builder.setMimeType(MimeTypes.APPLICATION_M3U8)
                    // Keeps live playback about 3 s behind the live edge and lets the offset vary
                    // between 0.5 s and 20 s.
                    builder.setLiveConfiguration(
                        MediaItem.LiveConfiguration.Builder()
                            .setTargetOffsetMs(3000)
                            .setMinOffsetMs(500)
                            .setMaxOffsetMs(20_000)
                            .build(),
                    )
                }
                pathLower.endsWith(".mpd") -> builder.setMimeType(MimeTypes.APPLICATION_MPD)
                // These container extensions are all given the MP4 MIME type.
                pathLower.endsWith(".mp4") ||
                    pathLower.endsWith(".m4v") ||
                    pathLower.endsWith(".mov") ||
                    pathLower.endsWith(".3gp") -> builder.setMimeType(MimeTypes.VIDEO_MP4)
                pathLower.endsWith(".mkv") -> builder.setMimeType(MimeTypes.APPLICATION_MATROSKA)
                pathLower.endsWith(".webm") -> builder.setMimeType(MimeTypes.VIDEO_WEBM)
                // Transport-stream and MPEG program extensions are all given the MPEG-TS MIME
                // type.
                pathLower.endsWith(".ts") || pathLower.endsWith(".mts") ||
                    pathLower.endsWith(".m2ts") || pathLower.endsWith(".mpeg") ||
                    pathLower.endsWith(".mpg") -> builder.setMimeType(MimeTypes.VIDEO_MP2T)
            }
            return builder.build()
        }
    }

    /**
     * Null until onCreate finds a movie with a URL, and null again after onDestroy, so every use
     * goes through a safe call.
     */
    private var player: ExoPlayer? = null
    private var transportControlGlue: PlaybackTransportControlGlue<LeanbackPlayerAdapter>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a movie or a URL, this returns early and leaves player and glue null. The
        // fragment then shows no video, and onPause and onDestroy skip their calls.
        val movie = readMovieFromIntent() ?: return
        val videoUrl = movie.videoUrl ?: return

        player = buildExoPlayer(requireContext(), videoUrl)
        // The adapter refreshes the controls from the player every 16 ms, roughly 60 times a
        // second.
        val playerAdapter = LeanbackPlayerAdapter(
            requireContext(),
            player!!,
            UPDATE_PERIOD_MS,
        ).apply {
            @Suppress("DEPRECATION")
            setRepeatAction(PlaybackControlsRow.RepeatAction.NONE)
        }

        val host = VideoSupportFragmentGlueHost(this)
        val glue = PlaybackTransportControlGlue(requireActivity(), playerAdapter)
        glue.setHost(host)
        glue.title = movie.title
        glue.subtitle = movie.description
        // Called before prepare, so the glue starts playback as soon as the player reports it is
        // ready.
        glue.playWhenPrepared()

        transportControlGlue = glue

        // The media item must be set before prepare, which starts loading it.
        val mediaItem = buildMediaItem(videoUrl)

        player?.setMediaItem(mediaItem)
        player?.addListener(
            object : Player.Listener {
                // Errors are only logged with the URL. Nothing retries, and the controls stay on
                // screen.
                override fun onPlayerError(error: PlaybackException) {
                    Log.e(TAG, "Error reproducción: ${error.message} url=$videoUrl", error)
                }
            },
        )
        player?.prepare()
    }

    override fun onPause() {
        super.onPause()
        // Pauses when the fragment leaves the foreground. The player is kept, and nothing here
        // resumes playback.
        transportControlGlue?.pause()
    }

    /**
     * Reads the Serializable extra keyed "Movie". From API 33 the typed overload is used; older
     * versions cast with as?, so a value of another type yields null.
     */
    private fun readMovieFromIntent(): Movie? {
        val intent = activity?.intent ?: return null
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                intent.getSerializableExtra("Movie", Movie::class.java)
            else -> @Suppress("DEPRECATION") intent.getSerializableExtra("Movie") as? Movie
        }
    }

    /**
     * Releasing frees the player's decoders and network resources. Setting the field to null makes
     * any later call a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }
}
