/*
 * Pairs a row title with the address of its M3U playlist.
 */
package com.example.taltaltvsuper

data class PlaylistSource(
    val rowTitle: String,
    val m3uUrl: String,
)
