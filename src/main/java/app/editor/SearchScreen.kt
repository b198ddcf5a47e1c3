@file:JvmName("SearchScreens")

package app.editor

import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.account.SearchModel
import app.artwork.ArtImage
import app.artwork.ImageKind
import app.fields.FieldRow
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppButton
import app.ui.AppText
import app.ui.MultiTask
import app.ui.tvClickable
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.SearchState
import tv.dorvonor.tv.R

/**
 * The search screen (SearchScreenKt.java's SearchBar, VoiceSearchButton and SearchResults, which
 * stay out as lowered Composer code): the field bound to [model]'s query, the voice button when a
 * recogniser resolves, and the results of [SearchState]: a label (SearchScreenKt.searchResultsLabel)
 * and a rail per kind, the empty state for a finished search without matches, the failure with a
 * retry.
 */
@Composable
fun searchScreen(model: SearchModel, focusRequester: FocusRequester, onSelect: (Item) -> Unit, onBack: () -> Unit) {
    val colors = LocalAppColors.current
    DisposableEffect(model) { onDispose { model.searchQuery.dispose() } }
    Column(Modifier.fillMaxSize().background(colors.background).padding(top = scaledDp(48)).testTag("search")) {
        Row(Modifier.padding(horizontal = scaledDp(120)), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).testTag("search-field")) {
                FieldRow(stringResource(R.string.dorvonor_c_search_placeholder), model.query.value, { model.search(it, false) },
                    style = focusRequester, onDone = { model.search(model.query.value, true) })
            }
            if (model.query.value.isNotEmpty()) {
                // Clears the query and moves the focus back to the field (MultiTask 8).
                AppButton(stringResource(R.string.dorvonor_ui_search_clear), Modifier.padding(start = scaledDp(16)), testTag = "search-clear",
                    onClick = MultiTask(8, model, focusRequester) as () -> Unit)
            }
            voiceSearchButton(model)
        }
        searchResults(model, onSelect)
    }
}

/** The voice button, shown only when a speech recogniser resolves; its first answer is searched at once (SearchCallbacks 1). */
@Composable
fun voiceSearchButton(model: SearchModel) {
    val context = LocalContext.current
    val prompt = stringResource(R.string.dorvonor_c_search_placeholder)
    val available = remember {
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).resolveActivity(context.packageManager) != null
    }
    if (!available) return
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { SearchCallbacks(model, 1)(it) }
    // The recogniser's intent with the prompt (MultiTask 9).
    AppButton(stringResource(R.string.dorvonor_c_search_voice), Modifier.padding(start = scaledDp(16)), testTag = "search-voice",
        onClick = MultiTask(9, launcher, prompt) as () -> Unit)
}

/** What [SearchState] shows; a one-character query is too short and shows nothing. */
@Composable
fun searchResults(model: SearchModel, onSelect: (Item) -> Unit) {
    val colors = LocalAppColors.current
    val muted = textStyle(26, color = colors.muted)
    val pad = Modifier.padding(start = scaledDp(120), top = scaledDp(36))
    when (val state = model.searchState.value) {
        is SearchState.Failed -> Column(pad, verticalArrangement = Arrangement.spacedBy(scaledDp(16))) {
            AppText(stringResource(tv.dorvonor.core.R.string.dorvonor_catalogue_failed), muted, Modifier.testTag("search-failed"))
            AppButton(stringResource(R.string.dorvonor_c_retry), testTag = "search-retry") { model.searchQuery.retry() }
        }
        // A finished search without items is the empty state, not an empty list.
        is SearchState.Done -> if (state.items.isEmpty()) {
            AppText(stringResource(tv.dorvonor.core.R.string.dorvonor_search_none), muted, pad.testTag("search-empty"))
        } else {
            results(state.q, state.items, onSelect)
        }
        // Loading keeps the earlier items listed while the search runs.
        is SearchState.Loading -> if (state.items.isEmpty()) {
            AppText(stringResource(tv.dorvonor.core.R.string.dorvonor_search_loading), muted, pad.testTag("search-loading"))
        } else {
            results(state.q, state.items, onSelect)
        }
        else -> Unit
    }
}

@Composable
private fun results(query: String, items: List<Item>, onSelect: (Item) -> Unit) {
    // Movies first, then series, as the person page lists them.
    val sections = listOf("movie", "series").map { kind -> kind to items.filter { (it.type == "movie") == (kind == "movie") } }
        .filter { it.second.isNotEmpty() }
    LazyColumn(contentPadding = PaddingValues(top = scaledDp(36), bottom = scaledDp(48)), verticalArrangement = Arrangement.spacedBy(scaledDp(28))) {
        item("label") { SearchScreenKt.searchResultsLabel(query, Modifier.padding(start = scaledDp(120)), currentComposer, 0, 0) }
        items(sections, key = { it.first }) { (kind, list) ->
            Column(Modifier.testTag("search-section:$kind")) {
                AppText(stringResource(if (kind == "movie") R.string.dorvonor_ui_search_movies else R.string.dorvonor_ui_search_series),
                    textStyle(26, FontWeight.ExtraBold, LocalAppColors.current.muted), Modifier.padding(start = scaledDp(120)))
                LazyRow(
                    contentPadding = PaddingValues(start = scaledDp(120), top = scaledDp(12), end = scaledDp(120)),
                    horizontalArrangement = Arrangement.spacedBy(scaledDp(16)),
                ) {
                    items(list, key = { it.id }) { item ->
                        Column(Modifier.width(scaledDp(184)).tvClickable(null, item.name, onClick = app.ui.ItemInvoker(onSelect, item, 0) as () -> Unit)) {
                            ArtImage(item.poster, ImageKind.POSTER, Modifier.size(scaledDp(184), scaledDp(276)))
                            AppText(item.name, textStyle(22), maxLines = 1)
                        }
                    }
                }
            }
        }
    }
}
