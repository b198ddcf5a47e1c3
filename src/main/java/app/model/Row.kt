/*
 * Route value wrapping one id string, with data-class equality, hashing and copy.
 */
package app.model

data class Row(val id: String) : Route {

}
