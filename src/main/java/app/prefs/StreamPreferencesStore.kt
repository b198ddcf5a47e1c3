package app.prefs

import androidx.compose.runtime.mutableStateListOf
import app.model.Home
import app.model.Route

/**
 * The open profile's navigation store: the back stack of routes ([entries], the last is shown) and
 * the screen states kept per route ([obtain]). Every way of going somewhere ([open], [post],
 * [dispatch]) pushes the route, [record] unless it is already shown; [reset] starts the stack over at one.
 */
class StreamPreferencesStore(start: Route = Home) {
    /** One visit of a route; [id] tells two visits of the same route apart. */
    class Entry(val id: Int, val route: Route)

    private var nextId = 0
    val entries = mutableStateListOf(Entry(nextId++, start))
    private val states = HashMap<Any, Any>()

    fun current(): Route = entries.last().route

    fun open(route: Route) {
        entries.add(Entry(nextId++, route))
    }

    /** Goes to [route] unless it is the one shown (PlaybackActions' PlayerState2 1 records the title whose episode it plays). */
    fun record(route: Route) {
        if (current() != route) open(route)
    }

    fun post(route: Route) = open(route)

    fun dispatch(route: Route) = open(route)

    fun reset(route: Route) {
        entries.clear()
        states.clear()
        entries.add(Entry(nextId++, route))
    }

    /** Pops the shown route; false when it is the only one (the caller leaves then). */
    fun back(): Boolean {
        if (entries.size <= 1) return false
        val gone = entries.removeAt(entries.lastIndex)
        if (entries.none { it.route == gone.route }) states.remove(gone.route)
        return true
    }

    /** A key of its own for one screen's state (the person page keeps its loader and rails under one). */
    fun newKey(): Any = Any()

    /** The state kept for [key] while its route stays on the stack, made by [create] the first time. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> obtain(key: Any, create: () -> T): T = states.getOrPut(key, create) as T

    /** [obtain] under the name the person page calls it by. */
    fun <T : Any> getOrCreate(key: Any, create: () -> T): T = obtain(key, create)
}
