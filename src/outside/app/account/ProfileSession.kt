/*
 * Groups a profile's repository, id and scope with its search text, a loaded flag, and Compose
 * state for the UI state and titles. Its loader is a SessionHolder that runs LoadSessionTask on
 * this session.
 */
package app.account

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.actions.TitleRepository
import app.session.SessionHolder
import app.tasks.LoadSessionTask
import kotlinx.coroutines.CoroutineScope
import tv.dorvonor.core.net.Title

internal class ProfileSession(
    val repository: TitleRepository,
    val profileId: String,
    val scope: CoroutineScope
) {
    var loaded: Boolean = false
    /**
     * Starts as IdleState until loading replaces it.
     */
    val uiState: MutableState<Any> = mutableStateOf(IdleState)
    val store = i1.s_2()
    val cache = a9.k()
    var searchText: String = ""
    val titles: MutableState<List<Title>> = mutableStateOf(emptyList())
    val loader: SessionHolder = SessionHolder(scope, LoadSessionTask(this, null, 1))
}
