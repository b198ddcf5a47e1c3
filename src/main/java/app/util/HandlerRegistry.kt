package app.util

/**
 * Handlers registered by the screens while they are shown (ProfileEffect kind 0 adds one under a
 * token and removes it on dispose); [capacity] is the list's starting size.
 */
class HandlerRegistry(capacity: Int) {
    val entries = ArrayList<Pair<Any, () -> Unit>>(capacity)
}
