/*
 * Three filter choices: every title, watched only, or unwatched only.
 */
package app.browse

enum class WatchedFilter { ALL, WATCHED, UNWATCHED }
