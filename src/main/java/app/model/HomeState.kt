package app.model

import androidx.compose.runtime.mutableStateOf
import app.account.ContinueItem
import app.actions.AccountRepository
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.ProfileListsApi
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.ui.Dorvonor

/** The open profile's home: its catalogue rows and the titles it can resume. */
class HomeState(private val account: AccountRepository, val profile: Profile) {
    private val profileId get() = profile.id
    val rows = mutableStateOf<List<Row>>(emptyList())
    internal val continueItems = mutableStateOf<List<ContinueItem>>(emptyList())
    val failure = mutableStateOf<Throwable?>(null)

    /** Loads the rows, then the resume list, on the account's dispatcher; the state is written by the caller. */
    suspend fun load() {
        val dorvonor = account.dorvonor
        val lang = Dorvonor.lang()
        runCatching { withContext(account.dispatcher) { dorvonor.catalogue.home(profileId, lang) } }
            .onSuccess { rows.value = it.rows; failure.value = null }
            .onFailure { failure.value = it }
        // Up to 30 recent entries; an entry whose title can't be loaded is left out.
        continueItems.value = runCatching {
            withContext(account.dispatcher) {
                ProfileListsApi(dorvonor.http).media(profileId).recent.take(30).mapNotNull { p ->
                    runCatching { ContinueItem(p, dorvonor.catalogue.title(p.type, p.id, profileId, lang)) }.getOrNull()
                }
            }
        }.getOrDefault(continueItems.value)
    }
}
