package app.account

// Text made of concatenated parts.
internal data class ComposedText(val parts: List<Any>) : TextParts {
    /**
     * toString labels it Cat and lists the parts in order.
     */
    override fun toString() = "Cat(parts=$parts)"
}
