package tv.dorvonor.core.room

/** What a [Transport] reports; [onClosed] comes once, last. */
interface TransportEvents {
    fun onOpen()

    fun onText(text: String)

    fun onBinary()

    fun onClosed(code: Int, reason: String)
}
