/*
 * Groups label strings for filter choices with a sort map of untyped entries.
 */
package app.account

data class Labels(
  val all: String,
  val movies: String,
  val series: String,
  val watched: String,
  val unwatched: String,
  val sort: Map<*, *>,
)
