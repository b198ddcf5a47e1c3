/*
 * Route value whose fields both have defaults, so Plans() gives paid false and gift null.
 */
package app.model

data class Plans(val paid: Boolean = false, val gift: String? = null) : Route {

}
