package tv.dorvonor.core.net

/** Catalogue reads: the browse feeds, row pages, search, and title detail. */
class CatalogueApi internal constructor(private val http: DorvonorHttp) {

    // MARK: Browse

    /**
     * The Home screen. [profileId] is sent as the profile when given; [rows] is how
     * many rows to request (default 4).
     */
    fun home(profileId: String?, lang: String, rows: Int = 4): Home =
        parseHome(
            http.request(
                "GET", "/api/catalogue/home" + DorvonorHttp.query(
                    "lang" to lang, "rows" to rows, "profile" to profileId,
                )
            )
        )

    /** One page of a single browse row in the given [region]. */
    fun row(id: String, region: String, lang: String, page: Int): Row =
        parseRow(
            http.request(
                "GET", "/api/catalogue/row" + DorvonorHttp.query(
                    "id" to id, "region" to region, "lang" to lang, "page" to page,
                )
            )
        )

    // MARK: Search

    /** Searches the catalogue for [q]; [profileId] is sent as the profile when given. */
    fun search(q: String, profileId: String?, lang: String): SearchResult =
        parseSearch(
            http.request(
                "GET", "/api/catalogue/search" + DorvonorHttp.query(
                    "q" to q, "lang" to lang, "profile" to profileId,
                )
            )
        )

    // MARK: Title detail

    /** A movie's or series' full detail, looked up by its IMDb id. */
    fun title(type: String, id: String, profileId: String?, lang: String): Title {
        // Checked before any request, so only a valid IMDb id with type movie or series reaches
        // the network.
        require(IMDB.matches(id) && (type == "movie" || type == "series")) {
            // Throwing inside the lambda means callers get ApiError rather than the
            // IllegalArgumentException from require.
            throw ApiError(0, "invalid-input")
        }
        // Parsed first so the returned item can be matched against the request.
        val title = parseTitle(
            http.request(
                "GET", "/api/catalogue/title" + DorvonorHttp.query(
                    "type" to type, "id" to id, "lang" to lang, "profile" to profileId,
                )
            )
        )
        // A response for another title is an unusable one.
        if (title.item.id != id || title.item.type != type) {
            // Uses the same code 0 as rejected input; only the message differs.
            throw ApiError(0, "invalid-response")
        }
        return title
    }
}
