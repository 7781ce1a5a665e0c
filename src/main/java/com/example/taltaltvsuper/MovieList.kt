/*
 * Holds, in one process-wide object, the playlist rows loaded elsewhere and the fixed list of
 * playlist sources. A caller hands a list of rows to updateCacheFromRows, which stores a copy of
 * the rows and a flattened copy. getList, getCachedRows, channelsOnline and peliculasOnline then
 * read those snapshots from any thread. Before the first update every reader returns an empty
 * list. The INDEX constants name positions in the row list last passed in, so they pick the
 * intended rows only if the caller builds its rows in that order.
 */
package com.example.taltaltvsuper

object MovieList {

    /**
     * Row positions within cachedRows. In channelsOnline and peliculasOnline, a position past the
     * end of the cached rows gives an empty list rather than an exception.
     */
    const val INDEX_TALTALTV_NET_IP = 0
    const val INDEX_CANALES_IP_INTERNACIONALES = 1
    const val INDEX_M3U_CL_CHILE = 2
    const val INDEX_IPTV_ORG_CHILE_NACIONAL = 3
    const val INDEX_PELICULAS_ONLINE = 4
    const val INDEX_DOCUMENTALES = 5
    const val INDEX_LISTA_IPTV_TALTALTV_NET = 6

    /**
     * Compile-time constant string holding the address of the brand logo image.
     */
    const val BRAND_LOGO_URL =
        "https://tvstream.example/images/651/18848680/logocanal-NSorDHMHSxLeg2F58M9f_Q.png"

    /** Canales EN VIVO: filas 0 a 3 concatenadas. */
    fun channelsOnline(): List<Movie> {
        // getOrNull plus orEmpty turns a missing row into an empty list. With only two cached
        // rows, for example, the result is rows 0 and 1 joined, and nothing fails.
        val local = cachedRows.getOrNull(INDEX_TALTALTV_NET_IP).orEmpty()
        val international = cachedRows.getOrNull(INDEX_CANALES_IP_INTERNACIONALES).orEmpty()
        val chileM3u = cachedRows.getOrNull(INDEX_M3U_CL_CHILE).orEmpty()
        val chileIptvOrg = cachedRows.getOrNull(INDEX_IPTV_ORG_CHILE_NACIONAL).orEmpty()
        // The plus operator builds a new list in row order 0, 1, 2, 3. A channel present in two
        // rows appears twice.
        return local + international + chileM3u + chileIptvOrg
    }

    /** Películas en línea: fila [INDEX_PELICULAS_ONLINE]. */
    fun peliculasOnline(): List<Movie> =
        cachedRows.getOrNull(INDEX_PELICULAS_ONLINE).orEmpty()

    /**
     * Replaces both snapshots, and an empty argument clears them. Each inner list is copied with
     * toList, so later changes to the caller's lists don't reach the cache. flatten joins the rows
     * in order: rows [a, b] and [c] give the flat list [a, b, c].
     */
    fun updateCacheFromRows(rows: List<List<Movie>>) {
        cachedRows = rows.map { it.toList() }
        cachedFlat = rows.flatten()
    }

    /**
     * Volatile, so a list assigned on one thread is seen by readers on other threads. The shown
     * code only ever replaces the list whole and never modifies it in place.
     */
    @Volatile
    private var cachedFlat: List<Movie> = emptyList()

    /**
     * Per-row snapshot read by channelsOnline, peliculasOnline and getCachedRows. It stays empty
     * until the first update.
     */
    @Volatile
    private var cachedRows: List<List<Movie>> = emptyList()

    /** Todas las películas de la caché, en una sola lista. */
    fun getList(): List<Movie> = cachedFlat

    /**
     * Returns the snapshot held in the cache itself, not a fresh copy.
     */
    fun getCachedRows(): List<List<Movie>> = cachedRows

    /**
     * Ordered pairs of row title and M3U address. Nothing in this object downloads them or ties
     * their order to cachedRows.
     */
    val playlists = listOf(
        PlaylistSource(
            "TVSTREAM.EXAMPLE",
            "https://gia.tv/streams/208260.m3u"
        ),
        PlaylistSource(
            "INTERNACIONAL",
            "https://iptv-org.github.io/iptv/index.m3u"
        ),
        PlaylistSource(
            "M3U.CL CHILE",
            "https://m3u.cl/lista/CL.m3u"
        ),
        PlaylistSource(
            "GITHUB.IO CHILE",
            "https://iptv-org.github.io/iptv/countries/cl.m3u"
        ),
        PlaylistSource(
            "DOCUMENTALES TALTALINOS",
            "https://tvstream.example/peliculas/taltal.m3u"
        ),
        PlaylistSource(
            "MOVIE ACCION",
            "https://www.tvstream.example/peliculasonline/accion.m3u"
        ),
        PlaylistSource(
            "MOVIE ANIMACION",
            "https://www.tvstream.example/peliculasonline/animacion.m3u"
        ),
        PlaylistSource(
            "MOVIE ANIME",
            "https://www.tvstream.example/peliculasonline/anime.m3u"
        ),
        PlaylistSource(
            "MOVIE AVANCE",
            "https://www.tvstream.example/peliculasonline/avance.m3u"
        ),
        PlaylistSource(
            "MOVIE AVENTURA Y FANTASIA",
            "https://www.tvstream.example/peliculasonline/aventura%20y%20fantasia.m3u"
        ),
        PlaylistSource(
            "MOVIE CIENCIA FICCION",
            "https://www.tvstream.example/peliculasonline/ciencia%20ficcion.m3u"
        ),
        PlaylistSource(
            "MOVIE COMEDIA",
            "https://www.tvstream.example/peliculasonline/comedia.m3u"
        ),
        PlaylistSource(
            "MOVIE CRISTIANAS",
            "https://www.tvstream.example/peliculasonline/cristianas.m3u"
        ),
        PlaylistSource(
            "DOCUMENTALES VARIOS",
            "https://www.tvstream.example/peliculasonline/documentales.m3u"
        ),
        PlaylistSource(
            "MOVIE DRAMAS",
            "https://www.tvstream.example/peliculasonline/drama.m3u"
        ),
        PlaylistSource(
            "MOVIE MEXICANAS",
            "https://www.tvstream.example/peliculasonline/mexicanas.m3u"
        ),
        PlaylistSource(
            "MUSICALES",
            "https://www.tvstream.example/peliculasonline/musical.m3u"
        ),
        PlaylistSource(
            "MOVIE ROMANCE",
            "https://www.tvstream.example/peliculasonline/romance.m3u"
        ),
        PlaylistSource(
            "MOVIE SUSPENSO",
            "https://www.tvstream.example/peliculasonline/suspenso.m3u"
        ),
        PlaylistSource(
            "MOVIE TERROR",
            "https://www.tvstream.example/peliculasonline/terror.m3u"
        ),
        PlaylistSource(
            "DIBUJOS ANIMADOS",
            "https://listas-iptv.example/Listas-IPTV/dibujos-animados.m3u"
        ),
        PlaylistSource(
            "M3U.CL ARGENTINA",
            "https://www.m3u.cl/lista/AR.m3u"
        ),
        PlaylistSource(
            "M3U.CL BOLIVIA",
            "https://www.m3u.cl/lista/BO.m3u"
        ),
        PlaylistSource(
            "M3U.CL BRASIL",
            "https://www.m3u.cl/lista/BR.m3u"
        ),
        PlaylistSource(
            "M3U.CL COLOMBIA",
            "https://www.m3u.cl/lista/CO.m3u"
        ),
        PlaylistSource(
            "M3U.CL Ecuador",
            "https://www.m3u.cl/lista/EC.m3u"
        ),
        PlaylistSource(
            "M3U.CL MEXICO",
            "https://www.m3u.cl/lista/MX.m3u"
        ),
        PlaylistSource(
            "M3U.CL PARAGUAY",
            "https://www.m3u.cl/lista/PY.m3u"
        ),
        PlaylistSource(
            "M3U.CL PERU",
            "https://www.m3u.cl/lista/PE.m3u"
        ),
        PlaylistSource(
            "M3U.CL ESPAÑA",
            "https://www.m3u.cl/lista/ES.m3u"
        ),
        PlaylistSource(
            "M3U.CL REPUBLICA DOMINICANA",
            "https://www.m3u.cl/lista/DO.m3u"
        ),
        PlaylistSource(
            "M3U.CL VENEZUELA",
            "https://www.m3u.cl/lista/VE.m3u"
        ),
        PlaylistSource(
            "M3U.CL MUSICA",
            "https://www.m3u.cl/lista/musica.m3u"
        ),
        PlaylistSource(
            "M3U.CL RELIGIOSOS",
            "https://www.m3u.cl/lista/religiosos.m3u"
        ),
        PlaylistSource(
            "IPTV-ORG",
            "https://iptv-org.github.io/iptv/languages/spa.m3u"
        ),
        PlaylistSource(
            "Lista Infinity",
            "https://lista-infinity.example/lista-iptv/lista-infinity.m3u"
        ),
    )
}
