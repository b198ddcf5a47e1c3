/*
 * Route value holding one token string, compared by value as a data class.
 */
package app.model

data class Join(val token: String) : Route
