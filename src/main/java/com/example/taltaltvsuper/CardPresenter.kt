/*
 * Builds and fills the cards in SearchFragment's results row. Each view holder wraps one
 * ImageCardView, and binding copies a Movie's title and description onto it as text.
 */
package com.example.taltaltvsuper

import android.view.ViewGroup
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter

/** A search result card: the movie's title, and its description as the second line. */
class CardPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val card = ImageCardView(parent.context)
        card.isFocusable = true
        card.setMainImageDimensions(320, 180)
        return ViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val movie = item as Movie
        val card = viewHolder.view as ImageCardView
        card.titleText = movie.title
        card.contentText = movie.description
    }

    /**
     * Nothing to release, because binding only sets two texts and loads no image.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) = Unit
}
