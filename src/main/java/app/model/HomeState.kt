package app.model

import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.future.await
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.ui.Dorvonor

/** The open profile's home: its catalogue rows (the titles it can resume are the rail's, app.browse.RailController). */
class HomeState(private val account: AccountRepository, val profile: Profile) {
    private val profileId get() = profile.id
    val rows = mutableStateOf<List<Row>>(emptyList())
    val failure = mutableStateOf<Throwable?>(null)

    /** Loads the rows on the account's dispatcher; the state is written on the caller's thread. */
    suspend fun load() {
        val dorvonor = account.dorvonor
        val lang = Dorvonor.lang()
        runCatching { io { dorvonor.catalogue.home(profileId, lang) } }
            .onSuccess { rows.value = it.rows; failure.value = null }
            .onFailure { failure.value = it }
    }

    // Runs [block] on the account's dispatcher; leaving the home stops the wait at once, so a late
    // answer is dropped instead of resuming a screen that is gone.
    private suspend fun <T> io(block: () -> T): T = CompletableFuture.supplyAsync(block, account.dispatcher.asExecutor()).await()
}
