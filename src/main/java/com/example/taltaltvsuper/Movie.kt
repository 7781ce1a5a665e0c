package com.example.taltaltvsuper

import java.io.Serializable

/** A channel or movie: what a search shows and what [PlaybackActivity] plays. */
data class Movie(
    val title: String?,
    val description: String?,
    val videoUrl: String?,
) : Serializable
