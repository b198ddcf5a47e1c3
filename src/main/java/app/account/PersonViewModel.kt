package app.account

import androidx.compose.runtime.mutableStateOf
import app.net.StreamClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.CataloguePeople

/** One person's page (CataloguePeople.person) for the open profile; every failure becomes [ErrorFailure] (AppCoroutine 16). */
internal class PersonViewModel(
    catalog: StreamClient,
    private val dispatcher: CoroutineDispatcher,
    val personId: Long,
    private val profileId: String?,
    val language: String,
    private val scope: CoroutineScope,
) {
    private val people = CataloguePeople(catalog.dorvonor.http)
    val state = mutableStateOf<LoadResult>(LoadingResult)

    fun load() {
        scope.launch {
            state.value = runCatching { withContext(dispatcher) { people.person(personId, profileId, language) } }
                .fold({ ReadyResult(it) }, { ErrorFailure(it) })
        }
    }

    /** The retry button: loading again from the blank frame. */
    fun retry() {
        state.value = LoadingResult
        load()
    }
}
