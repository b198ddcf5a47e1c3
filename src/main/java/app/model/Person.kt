/*
 * Route value holding a numeric id and a who string, compared field by field.
 */
package app.model

data class Person(val id: Long, val who: String) : Route
