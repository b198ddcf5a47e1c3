/*
 * Route value wrapping one id string; two Rooms are equal when their ids match.
 */
package app.model

data class Room(val id: String) : Route {


}
