package app.actions

import app.fonts.FontResultNode
import kotlinx.coroutines.CoroutineScope

/** Answers one room invite on the API thread: [accept] true joins, false declines; returns the room id of an accepted invite. */
class RespondInviteTask(
    private val api: FontResultNode,
    private val id: String,
    private val accept: Boolean,
    private val kind: Int,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = api.social.respondInvite(id, accept)
}
