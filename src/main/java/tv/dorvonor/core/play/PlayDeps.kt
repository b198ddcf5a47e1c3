package tv.dorvonor.core.play

import java.util.UUID

/** What a [Play] and its [Lease] need from outside: the API, the origin, the caps store, time and timers. */
class PlayDeps(
    val api: PlayApi,
    val origin: String,
    val store: CapsStore?,
    val scheduler: Scheduler,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    fun now(): Long = clock()

    fun sleep(ms: Long) = Thread.sleep(ms)

    fun newId(): String = UUID.randomUUID().toString()
}
