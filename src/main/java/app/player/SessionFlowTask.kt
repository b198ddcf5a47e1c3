package app.player

import kotlin.coroutines.Continuation
import tv.dorvonor.core.net.Session

/** [SessionFlow.runSession] over [block] as a task for AccountViewModel.runTask (SessionAction 16). */
class SessionFlowTask(
    private val block: suspend () -> Session,
    private val owner: AccountViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Session {
    override suspend fun invoke(): Session = SessionFlow.runSession(owner, block)
}
