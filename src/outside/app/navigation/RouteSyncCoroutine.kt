package app.navigation

import app.player.AccountViewModel
import app.player.IdleState
import app.player.OfflineState
import app.player.ReadyState
import app.player.ResetState
import app.player.SessionStates
import app.player.SignInCallbacks
import app.player.StartupTaskLambda
import concurrency.CoroutineScopeHolder
import kotlin.coroutines.Continuation
import support.RuntimeHelpers
import suspending.SuspendTask

class RouteSyncCoroutine(
    val session: AccountViewModel,
    completion: Continuation<Any?>?,
    val kind: Int
) : SuspendTask(2, completion),
    Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The scope argument is ignored, so a fresh coroutine with the same session and kind runs
        // on the given continuation and its result is dropped.
        val task = create(p2 as Continuation<Any?>, p1 as CoroutineScopeHolder) as RouteSyncCoroutine
        task.invokeSuspend(Unit)
        return Unit
    }

    override fun create(p1: Continuation<Any?>?, p2: Any?): Continuation<Any?> {
        return when (this.kind) {
            0 -> RouteSyncCoroutine(this.session, p1, 0)
            else -> RouteSyncCoroutine(this.session, p1, 1)
        }
    }

    override fun invokeSuspend(p1: Any?): Any? {
        return when (this.kind) {
            0 -> {
                RuntimeHelpers.throwOnFailure(p1)
                session.runSteps(
                    StartupTaskLambda(session, null, 4),
                    session::route,
                    SignInCallbacks(session, 1)
                )
                Unit
            }
            else -> {
                RuntimeHelpers.throwOnFailure(p1)
                // A stored session id is sent as a ResetState only while idle, ready or offline;
                // it is cleared once a state exists, otherwise it stays for a later run.
                val holder = session.lastSession
                val sessionId: String? = holder.value as String?
                if (sessionId != null) {
                    if (session.currentState() == IdleState || session.currentState() == ReadyState
                        || session.currentState() is OfflineState) {
                        SessionStates.controllerOf(session).send(ResetState(sessionId))
                    }
                    if (SessionStates.getState(session) != null) {
                        holder.value = null
                    }
                }
                Unit
            }
        }
    }
}
