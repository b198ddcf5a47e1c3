/*
 * Route value carrying the string q, compared and copied as a data class.
 */
package app.model

data class Search(val q: String) : Route {
}
