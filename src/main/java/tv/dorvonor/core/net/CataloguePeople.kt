package tv.dorvonor.core.net

/**
 * The people side of the catalogue: `/api/catalogue/person` and the
 * batched Rotten Tomatoes read. Reads only.
 */
class CataloguePeople(private val http: DorvonorHttp) {

    /** One person's page and filmography. Throws ApiError when [id] is
     *  not positive or the reply is not a page for that same person. */
    fun person(id: Long, profile: String?, lang: String): PersonPage {
        // A non-positive id is refused before any request is made.
        if (id <= 0) throw ApiError(0, "invalid-input")
        val raw = http.request(
            "GET",
            "/api/catalogue/person" + DorvonorHttp.query(
                "id" to id,
                "lang" to lang,
                "profile" to profile,
            )
        )
        // A reply that does not decode to a page is treated the same as a page for the wrong
        // person.
        val out = parsePersonPage(raw)
            ?: throw ApiError(0, "invalid-response")
        // a page answered for a different person than the one asked is rejected
        if (out.id != id) throw ApiError(0, "invalid-response")
        return out
    }

    /** Rotten Tomatoes scores for one IMDb id. */
    fun rt(id: String): RtAnswer {
        // only a well-formed IMDb id is sent; anything else has no scores
        if (!IMDB_ID.matches(id)) return RtAnswer.None
        // The batched endpoint is sent a single id here, so the reply is read back under that id.
        val raw = http.request("GET", "/api/ratings/rt" + DorvonorHttp.query("ids" to id))
        return parseRt(raw, id)
    }
}
