package app.model

/**
 * Route value keyed by a kind and an id; both must match for equality.
 */
data class Title(val kind: String, val id: String) : Route {


}
