/*
 * Route value pairing a kind string with a row string that may be null.
 */
package app.model

data class Kind(val kind: String, val row: String?) : Route {
}
