/*
 * Holds a person's id, name and an optional profile string.
 */
package tv.dorvonor.core.net

data class Person(val id: Long, val name: String, val profile: String?)
