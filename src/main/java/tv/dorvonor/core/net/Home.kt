/*
 * Plain value pairing a region and a language with a list of rows.
 */
package tv.dorvonor.core.net

data class Home(
    val region: String,
    val lang: String,
    val rows: List<Row>,
)
