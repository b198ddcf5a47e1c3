/*
 * Runs one of two suspend bodies against an AccountViewModel, chosen by kind. Kind 0 starts a
 * startup task through runTask, with route as its handler and sign-in callbacks. Kind 1 turns a
 * saved session id into a reset state. Each invoke works on a new copy made by create.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.navigation

import app.player.AccountViewModel
import app.player.IdleState
import app.player.Offline as OfflineState
import app.player.SignedOut as ReadyState
import app.player.Reset as ResetState
import app.player.SessionStates
import app.player.SignInCallbacks
import app.player.StartupTaskLambda
import kotlinx.coroutines.CoroutineScope as CoroutineScopeHolder
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda as SuspendTask

class RouteSyncCoroutine(
    val session: AccountViewModel,
    completion: Continuation<Any?>?,
    val kind: Int
) : SuspendTask(2, completion),
    Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both arguments are cast unchecked, so a first argument that is not a scope throws
        // ClassCastException. Resuming with success(Unit) means getOrThrow in the body never
        // throws on this path.
        val task = create(p1 as CoroutineScopeHolder, p2 as Continuation<Any?>) as RouteSyncCoroutine
        task.invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun create(p2: Any?, p1: Continuation<*>): Continuation<Unit> {
        return when (this.kind) {
            // The copy keeps session and kind and takes the new continuation as its completion.
            0 -> RouteSyncCoroutine(this.session, p1 as Continuation<Any?>, 0)
            else -> RouteSyncCoroutine(this.session, p1 as Continuation<Any?>, 1)
        } as Continuation<Unit>
    }

    public override fun invokeSuspend(p1: Result<Any?>): Any? {
        return when (this.kind) {
            0 -> {
                p1.getOrThrow()
                session.runTask(
                    StartupTaskLambda(session, null, 4),
                    session::route,
                    SignInCallbacks(session, 1)
                )
                Unit
            }
            else -> {
                p1.getOrThrow()
                val holder = session.lastSession
                val sessionId: String? = holder.value as String?
                if (sessionId != null) {
                    // ReadyState is the import alias of SignedOut, so a reset is pushed only from
                    // the idle, signed-out or offline states.
                    if (session.currentState() == IdleState || session.currentState() == ReadyState
                        || session.currentState() is OfflineState) {
                        SessionStates.storeFor(session).update(ResetState(sessionId))
                    }
                    // lastSession is cleared only once a state exists, so an id that produced no
                    // state stays for a later run.
                    if (SessionStates.getState(session) != null) {
                        holder.value = null
                    }
                }
                Unit
            }
        }
    }
}
