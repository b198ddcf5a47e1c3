package app.player

import app.actions.AccountRepository
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.future.await
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.ui.Dorvonor

/** The open profile's repository: the account's requests and the dispatcher they run on. */
class StreamRepository(val account: AccountRepository) {
    val dispatcher get() = account.dispatcher

    /**
     * Runs [block] on the API dispatcher; a cancelled caller stops waiting at once, so a late
     * answer is dropped instead of resuming a screen that is gone.
     */
    suspend fun <T> io(block: () -> T): T = CompletableFuture.supplyAsync(block, dispatcher.asExecutor()).await()

    /** A title from the catalogue for [profileId] (the first commit's TitleRepository.loadTitle: FetchTitleSuspend). */
    suspend fun loadTitle(type: String, id: String, profileId: String): Title =
        io { account.dorvonor.catalogue.title(type, id, profileId, Dorvonor.lang()) }
}
