package app.account

/** Display text whose parts stay unresolved until ErrorMessages2.resolveMessage renders them. */
sealed interface TextParts

/** A string resource with its format arguments (which may be TextParts themselves). */
data class ResourceMessage(val resId: Int, val args: List<Any> = emptyList()) : TextParts

/** A plurals resource for [quantity]; the quantity is the first format argument, then [args]. */
data class PluralText(val resId: Int, val quantity: Int, val args: List<Any> = emptyList()) : TextParts {
    constructor(args: List<Any>, resId: Int, quantity: Int) : this(resId, quantity, args)
}

/** Text shown as it is. */
data class LiteralText(val text: String) : TextParts

/** Text rendered between the \u0001 and \u0002 marks, which the screens draw in bold. */
data class MarkedText(val inner: TextParts) : TextParts

/** No text. */
data object EmptyText : TextParts
