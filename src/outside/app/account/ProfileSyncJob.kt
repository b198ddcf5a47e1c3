/*
 * Several coroutine bodies share one suspend function of a CoroutineScope, and each constructor
 * fixes kind and which generic slots hold what. Kind 0 runs a profile entry action, reports
 * success or failure through the model and clears the entry's pending mark. Kind 1 drains a
 * channel, launching a job per value. Kinds 2 and 3 claim a mutator slot, then run a block under a
 * lock. Other kinds start a gesture routine on the pointer scope.
 */
package app.account

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import tv.dorvonor.tv.R

/**
 * Coroutine bodies run in a scope; [kind] picks the body: 0 runs a profile entry action and
 * reports its outcome, 1 starts a job for every value received from a channel, 2 and 3 run a
 * block under a mutator mutex, and any other value runs a gesture loop on a pointer scope.
 */
internal class ProfileSyncJob private constructor(
    val kind: Int,
    val pointerScope: e2.b0_2?,
    val source: Any?,
    val subject: Any?,
    val action: Any?,
    val holder: Any?,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Kind 1 puts the channel in source, the target in subject and the two states in action and
     * holder.
     */
    constructor(
        channel: Channel<Any?>,
        target: t.c_2,
        animationState: u0.u0_2,
        callbackState: u0.u0_2,
    ) : this(1, null, channel, target, animationState, callbackState)

    /**
     * Kind 4 falls through to the else branch and keeps the four callbacks in source, subject,
     * action and holder.
     */
    constructor(
        pointerScope: e2.b0_2,
        onDoubleTap: Function1<*, *>?,
        onLongPress: Function1<*, *>?,
        onPress: Function3<*, *, *, *>?,
        onTap: Function1<*, *>?,
    ) : this(4, pointerScope, onDoubleTap, onLongPress, onPress, onTap)

    /**
     * Kind 0 puts the model in source, the profile id in subject, the action in action and the
     * success message in holder.
     */
    constructor(
        model: ProfileEntriesModel,
        profileId: String,
        action: suspend () -> Unit,
        message: StatusMessage,
    ) : this(0, null, model, profileId, action, message)

    constructor(mutex: t.e0_2, block: suspend () -> Any?) : this(2, null, null, null, block, mutex)

    constructor(mutex: v.g1_2, block: suspend () -> Any?) : this(3, null, null, null, block, mutex)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return when (kind) {
            0 -> {
                val model = source as ProfileEntriesModel
                // runCatching also catches cancellation, so that case is singled out below and
                // rethrown.
                val result = runCatching { (action as suspend () -> Unit)() }
                if (result.isSuccess) {
                    model.showMessage(holder as StatusMessage)
                    model.refresh()
                }
                val error = result.exceptionOrNull()
                if (error != null) {
                    // The pending mark is cleared here because the rethrow skips the clearing at
                    // the end of the branch.
                    if (error is CancellationException) {
                        model.pendingIdsState.value = model.pendingIds() - (subject as String)
                        throw error
                    }
                    model.showMessage(StatusMessage(null, R.string.dorvonor_entry_me_failed, 6))
                }
                // The entry is no longer pending, whatever the outcome.
                model.pendingIdsState.value = model.pendingIds() - (subject as String)
                Unit
            }
            1 -> {
                val channel = source as Channel<Any?>
                // The loop ends only once the channel is closed and emptied; each value starts a
                // separate job in scope instead of being handled inline.
                for (value in channel) {
                    // Prefer the newest value already queued over the one just received.
                    val latest = channel.tryReceive().getOrNull() ?: value
                    scope.launch(
                        block = ba.o_2(
                            latest,
                            subject as t.c_2,
                            action as u0.u0_2,
                            holder as u0.u0_2,
                            null,
                            15,
                        ) as suspend CoroutineScope.() -> Unit,
                    )
                }
                Unit
            }
            2 -> {
                val mutex = holder as t.e0_2
                // The not-null assertion throws if the scope carries no Job.
                val mutator = t.d0_2(scope.coroutineContext[Job]!!)
                val current = mutex.a
                claim@ while (true) {
                    val previous = current.get() as t.d0_2?
                    if (previous != null) {
                        val priority = t.c0_2.Default
                        if (priority < priority) {
                            throw CancellationException("Current mutation had a higher priority")
                        }
                    }
                    // A failed compare-and-set is retried while the slot still holds previous;
                    // once another mutator has replaced it, the outer loop reads the slot again.
                    do {
                        if (current.compareAndSet(previous, mutator)) {
                            if (previous != null) {
                                // The displaced mutator is cancelled only after this one is
                                // stored, so the slot is never empty between claims.
                                previous.a.cancel(ca.i_2("Mutation interrupted", 1))
                            }
                            break@claim
                        }
                    } while (current.get() === previous)
                }
                // Blocks run by this branch on the same mutex never overlap, even though a new
                // claim can cancel the current holder at once.
                mutex.b.withLock {
                    try {
                        (action as suspend () -> Any?)()
                    } finally {
                        // The slot is cleared only while it still holds this mutator, so a newer
                        // claimant that displaced it stays in place.
                        val active = mutex.a
                        while (!active.compareAndSet(mutator, null) && active.get() === mutator) {
                        }
                    }
                }
            }
            3 -> {
                val mutex = holder as v.g1_2
                val mutator = v.e1_2(v.c1_2.Default, scope.coroutineContext[Job]!!)
                // Claiming the slot is left to v.g1_2.a; locking and release then follow kind 2.
                v.g1_2.a(mutex, mutator)
                mutex.b.withLock {
                    try {
                        (action as suspend () -> Any?)()
                    } finally {
                        val active = mutex.a
                        while (!active.compareAndSet(mutator, null) && active.get() === mutator) {
                        }
                    }
                }
            }
            else -> {
                val pressScope = x.h1_2(pointerScope)
                // The four callbacks are passed on in constructor order, nulls included, after the
                // scope and the press scope.
                v6.n_2.d(
                    pointerScope,
                    x.e2_2(
                        scope,
                        pressScope,
                        source as Function1<*, *>?,
                        subject as Function1<*, *>?,
                        action as Function3<*, *, *, *>?,
                        holder as Function1<*, *>?,
                        null,
                    ),
                )
                Unit
            }
        }
    }
}
