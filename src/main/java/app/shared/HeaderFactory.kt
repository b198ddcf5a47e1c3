package app.shared

import trailer.createSoundIcon

/**
 * The trailer's small factories, by [kind]: 16 the default end-of-trailer action (nothing), 18 and
 * 19 the sound off and on icons. Their art is not in the repo, so each icon is a plain speaker shape.
 */
class HeaderFactory(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        18 -> createSoundIcon("M3 9h4l5-4v14l-5-4H3z M15 9l6 6 M21 9l-6 6")
        19 -> createSoundIcon("M3 9h4l5-4v14l-5-4H3z M15 8a5 5 0 0 1 0 8")
        else -> Unit
    }
}
