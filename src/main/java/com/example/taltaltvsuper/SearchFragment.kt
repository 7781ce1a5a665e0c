/*
 * A leanback search screen that filters the in-memory movie cache by title. The fragment is its
 * own result provider, so each keystroke and each submit goes through showResults, which rebuilds
 * the single results row from scratch. Picking a card starts PlaybackActivity with the Movie as a
 * Serializable extra under "Movie". Creating the fragment also starts the playlist download, and
 * the last query is run again when it ends.
 */
package com.example.taltaltvsuper

import android.content.Intent
import android.os.Bundle
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter

/** Searches the cached movies by title and plays the one picked. */
class SearchFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider {

    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    /**
     * The last query shown, so that the loader's callback can repeat it.
     */
    private var query = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSearchResultProvider(this)
        setOnItemViewClickedListener { _, item, _, _ ->
            startActivity(Intent(requireContext(), PlaybackActivity::class.java).putExtra("Movie", item as Movie))
        }
        // A query typed while the playlists load is searched again once they are in the cache.
        PlaylistLoader.startOnce { if (isAdded) showResults(query) }
    }

    override fun getResultsAdapter(): ObjectAdapter = rowsAdapter

    override fun onQueryTextChange(newQuery: String): Boolean = showResults(newQuery)

    override fun onQueryTextSubmit(query: String): Boolean = showResults(query)

    private fun showResults(newQuery: String): Boolean {
        query = newQuery
        rowsAdapter.clear()
        // A blank query leaves no rows rather than listing every movie.
        if (newQuery.isBlank()) return true
        // This is a case-insensitive substring match, and a movie with a null title never matches.
        // For example, "noticias" matches "Las NOTICIAS de hoy".
        val matches = MovieList.getList().filter { it.title?.contains(newQuery, ignoreCase = true) == true }
        if (matches.isNotEmpty()) {
            val cards = ArrayObjectAdapter(CardPresenter()).apply { addAll(0, matches) }
            rowsAdapter.add(ListRow(HeaderItem(getString(R.string.search_results)), cards))
        }
        return true
    }
}
