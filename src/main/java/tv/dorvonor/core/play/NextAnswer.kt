package tv.dorvonor.core.play

/**
 * Immutable holder: all four values are set once in the constructor and only read afterwards.
 */
class NextAnswer(
    val copyId: String?,
    val token: String?,
    val quality: String?,
    val chooser: Chooser?,
)
