package tv.dorvonor.core.net

/**
 * Resize TMDb artwork URLs: pick the smallest of the static sizes listed here that is at least
 * [width], or the largest one when none is.
 */
object Art {
    /**
     * Each list must stay ascending: pick returns the first entry at least as wide as the request.
     */
    private val POSTER = intArrayOf(92, 154, 185, 342, 500, 780)
    private val BACKDROP = intArrayOf(300, 780, 1280)
    private val PROFILE = intArrayOf(45, 185, 632)
    private val LOGO = intArrayOf(45, 92, 154, 185, 300, 500)

    /** The TMDb image URL shape that can be resized; group 1 is the file path. */
    private val TMDB = Regex("^https://image\\.tmdb\\.org/t/p/(?:w\\d+|h\\d+|original)(/[A-Za-z0-9_-]+\\.(?:jpg|jpeg|png|svg))$")

    /** Smallest entry ≥ width, falling back to the biggest entry. */
    private fun pick(sizes: IntArray, width: Int): Int =
        sizes.firstOrNull { it >= width } ?: sizes.last()

    /**
     * Point [url] at the smallest size ≥ [width]. Anything that isn't a TMDb `/t/p/` URL, or a
     * null [url], gives null.
     */
    private fun sized(url: String?, sizes: IntArray, width: Int): String? {
        if (url == null) return null
        // URLs with a query string or another host don't match and give null.
        val m = TMDB.matchEntire(url) ?: return null
        val file = m.groupValues[1]
        val size = pick(sizes, width)
        // The result is always a w-size URL, even when the input was h-sized or original. Example:
        // poster(url, 300) requests w342, and 1000 falls back to w780.
        return "https://image.tmdb.org/t/p/w$size$file"
    }

    fun poster(url: String?, width: Int): String? = sized(url, POSTER, width)
    fun backdrop(url: String?, width: Int): String? = sized(url, BACKDROP, width)
    fun face(url: String?, width: Int): String? = sized(url, PROFILE, width)

    /** SVG logos are requested as PNGs. */
    fun logo(url: String?, width: Int): String? {
        // The rename runs before matching, so the size is picked for the .png path.
        val png = url?.replace(Regex("\\.svg$"), ".png")
        return sized(png, LOGO, width)
    }

    /** The poster width that [poster] would request for [width]. */
    fun pickWidth(width: Int): Int = pick(POSTER, width)
}
