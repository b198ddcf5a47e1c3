package app.routes

/** A key for screen state kept in the navigation store that is not itself a screen's route. */
data class Route(val kind: RouteKind, val id: Int)

enum class RouteKind { ROWS }
