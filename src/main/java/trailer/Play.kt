/*
 * Pairs a slide string with a list of keys of any element type.
 */
package trailer

data class Play(
        val slide: String,
        val keys: List<*>
)
