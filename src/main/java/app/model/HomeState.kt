package app.model

import androidx.compose.runtime.mutableStateOf
import app.account.ContinueItem
import app.actions.AccountRepository
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.future.await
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

    /** Loads the rows, then the resume list, on the account's dispatcher; the state is written on the caller's thread. */
    suspend fun load() {
        val dorvonor = account.dorvonor
        val lang = Dorvonor.lang()
        runCatching { io { dorvonor.catalogue.home(profileId, lang) } }
            .onSuccess { rows.value = it.rows; failure.value = null }
            .onFailure { failure.value = it }
        // Up to 30 recent entries; an entry whose title can't be loaded is left out.
        continueItems.value = runCatching {
            io {
                ProfileListsApi(dorvonor.http).media(profileId).recent.take(30).mapNotNull { p ->
                    runCatching { ContinueItem(p, dorvonor.catalogue.title(p.type, p.id, profileId, lang)) }.getOrNull()
                }
            }
        }.getOrDefault(continueItems.value)
    }

    // Runs [block] on the account's dispatcher; leaving the home stops the wait at once, so a late
    // answer is dropped instead of resuming a screen that is gone.
    private suspend fun <T> io(block: () -> T): T = CompletableFuture.supplyAsync(block, account.dispatcher.asExecutor()).await()
}
