/*
 * Four sort orders, each named for the key and direction it uses.
 */
package app.browse

enum class SortOrder { ADDED, TITLE_ASC, YEAR_DESC, RATING_DESC }
