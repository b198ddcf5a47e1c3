package tv.dorvonor.core.room

/** Opens a [Transport] to [url] with the upgrade [headers]; [events] hears what happens on it. */
fun interface Dial {
    fun open(url: String, headers: Map<String, String>, events: TransportEvents): Transport
}
