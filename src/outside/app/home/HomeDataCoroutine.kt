/*
 * Builds page-loading functions and fills view-model state for the home screen and the media feed.
 * pageLoader and listLoader return suspend functions that take a page number and fetch that page
 * on each call. loadHome and loadMediaFeed do the fetch on the repository's or client's
 * dispatcher, write the results into view-model state holders, and turn any thrown error into a
 * failure state instead of rethrowing it.
 */
package app.home

import data.loadPage
import app.account.BrowseViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import repository.CatalogueRepository
import app.account.FailedState
import app.account.LoadState
import screens.PageFilter
import screens.PageSource
import screens.ReadyState
import app.account.SocialViewModel
import tv.dorvonor.core.net.Home
import tv.dorvonor.core.net.ProfileMedia
import tv.dorvonor.core.net.catalogueFailure
import ui.Holder
import util.runOn
import util.splitRows

/**
 * The returned lambda reads source.repository again on every call and passes the query, the source
 * language, the page number and filter.limit to getPage.
 */
fun pageLoader(source: PageSource, query: String, filter: PageFilter): suspend (Int) -> Any? = { page ->
    val repository = source.repository
    runOn(repository.dispatcher) {
        repository.getPage(query, null, source.language, page, filter.limit)
    }
}

suspend fun BrowseViewModel.loadHome() {
    val result = runCatching {
        val home: Home = runOn(repository.dispatcher) { repository.getHome(language, country) }
        region = home.region
        val split = splitRows(language, home.rows)
        // Shelves are published from the first part of the split before the row items load, so
        // they are already set even if loading the row items fails later.
        shelves.value = split.first
        coroutineScope { loadRowItems(split, home) }
    }
    val error = result.exceptionOrNull()
    screenState.value = if (error == null) {
        // Rows are set only on success; on failure they keep their previous value and only
        // screenState changes.
        rows.value = result.getOrThrow()
        ReadyState
    } else {
        FailedState(catalogueFailure(error))
    }
}

suspend fun SocialViewModel.loadMediaFeed() {
    runCatching {
        val media: ProfileMedia = runOn(client.dispatcher as CoroutineDispatcher) { client.getProfileMedia(profileId) }
        // Load up to 30 recent entries concurrently
        coroutineScope {
            // At most the first 30 entries are loaded; awaitAll rethrows the first failure, which
            // reaches onFailure, and null results are dropped, so 30 entries with 2 nulls give 28
            // items.
            media.recent.take(30)
                .map { progress -> async { loadProgressItem(progress) } }
                .awaitAll()
                .filterNotNull()
        }
    }.onSuccess {
        items.value = it
        loadState.value = LoadState.READY
    }.onFailure {
        loadState.value = LoadState.FAILED
    }
}

/**
 * holder.value is cast to String on each call, so a non-String value fails with ClassCastException
 * when a page is loaded, not when the loader is built.
 */
fun listLoader(repository: CatalogueRepository, holder: Holder, language: String): suspend (Int) -> Any? = { page ->
    loadPage(repository, holder.value as String, null, language, page)
}
