/*
 * Loads and shows one catalogue title's detail page. TitleDetailState reads the title on the
 * repository's dispatcher. Only when that succeeds does it read the saved record, with its
 * revision, and the liked flag. The toggles write those marks back and change the observable state
 * only on success. titleDetail starts the load, plays the trailer once the title arrives and
 * disposes it on leave, then lays out art, text, buttons, cast, seasons and trailers from that
 * state. seasons keeps the chosen season index per title and clamps it to the list.
 */
package app.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import app.artwork.ArtImage
import app.artwork.ImageKind
import app.model.Person
import app.navigation.LocalNavigator
import app.player.ProfileState2
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppButton
import play.PlayTarget
import app.ui.AppText
import app.ui.tvClickable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dorvonor.core.net.CastMember
import tv.dorvonor.core.net.MediaRef
import tv.dorvonor.core.net.ProfileListsApi
import tv.dorvonor.core.net.Title
import tv.dorvonor.core.ui.Dorvonor
import tv.dorvonor.tv.R
import app.runtime.DisposeAction
import app.saveable.LambdaDispatch
import trailer.TrailerPlayer
import trailer.soundButton
import trailer.trailerView

/**
 * One title's detail for the open profile: the title read from the catalogue, and its saved and
 * liked marks read from and written to the profile's lists (ProfileListsApi; the saved mark
 * carries its revision, as SaveLibraryRecordJob does).
 */
class TitleDetailState(private val profile: ProfileState2, val kind: String, val id: String) {
    private val dorvonor = profile.client.dorvonor
    private val lists = ProfileListsApi(dorvonor.http)
    /**
     * A getter, so each call reads the profile's current id rather than one captured when the
     * state was built.
     */
    private val profileId get() = profile.profile.id
    val title = mutableStateOf<Title?>(null)
    val failure = mutableStateOf<Throwable?>(null)
    /**
     * Null means the mark hasn't been read, and the screen hides the matching button while it
     * stays null.
     */
    val saved = mutableStateOf<Boolean?>(null)
    val liked = mutableStateOf<Boolean?>(null)
    /** The title's trailer, played over its art. */
    val trailer = TrailerPlayer(profile.scope, profile.client)
    /**
     * Revision of the saved record last read or written, 0 when none exists. It is passed to
     * setSaved with each toggle.
     */
    private var revision = 0L

    /**
     * Runs a blocking call on the repository's dispatcher and suspends until it returns. Its
     * exceptions reach the callers' runCatching.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(profile.repository.dispatcher) { block() }

    suspend fun load() {
        // A failure is recorded and the inline return ends load, so the marks are never read
        // without a title. A success clears any earlier failure.
        runCatching { io { dorvonor.catalogue.title(kind, id, profileId, Dorvonor.lang()) } }
            .onSuccess { title.value = it; failure.value = null }
            .onFailure { failure.value = it; return }
        val ref = ref() ?: return
        // A missing record reads as not saved with revision 0. A failed read leaves saved null,
        // which hides the save button.
        runCatching { io { lists.library(profileId, ref) } }.onSuccess {
            saved.value = it?.saved == true
            revision = it?.revision ?: 0L
        }
        // A failed read leaves liked null and the like button hidden.
        runCatching { io { lists.isLiked(profileId, ref) } }.onSuccess { liked.value = it }
    }

    // Both null and false ask for saved; true asks for unsaved.
    suspend fun toggleSaved() {
        val ref = ref() ?: return
        // The opposite state is requested with the current revision. Only a non-null record
        // updates saved and revision, so a null answer or a failure leaves both as they were.
        runCatching { io { lists.setSaved(profileId, ref, saved.value != true, revision) } }.onSuccess { rec ->
            if (rec != null) {
                saved.value = rec.saved
                revision = rec.revision
            }
        }
    }

    suspend fun toggleLiked() {
        val ref = ref() ?: return
        // next is fixed before the call and stored on success without a re-read. A failure leaves
        // liked unchanged.
        val next = liked.value != true
        runCatching { io { lists.setLiked(profileId, ref, next) } }.onSuccess { liked.value = next }
    }

    /**
     * Built fresh from the loaded item's type, id and name; null until a title is loaded.
     */
    private fun ref() = title.value?.item?.let { MediaRef(it.type, it.id, it.name) }
}

/** The title route's screen: art, name, score, description, play (a movie), save and like, cast, seasons and episodes, trailers. */
@Composable
fun titleDetail(state: TitleDetailState) {
    val colors = LocalAppColors.current
    val navigator = LocalNavigator.current
    val scope = rememberCoroutineScope()
    // Keyed on state, so load runs once per state object and is cancelled if the screen leaves
    // composition.
    LaunchedEffect(state) { state.load() }
    val title = state.title.value
    // The trailer starts once the title is there and stops when the screen goes (DisposeAction 14).
    LaunchedEffect(title) { if (title != null) state.trailer.play(title.item, true, false) }
    DisposableEffect(state) { onDispose { DisposeAction(14, state.trailer).dispose() } }
    Column(
        Modifier.fillMaxSize().background(colors.background).verticalScroll(rememberScrollState())
            .padding(top = scaledDp(48), bottom = scaledDp(120)).testTag("title-detail"),
        verticalArrangement = Arrangement.spacedBy(scaledDp(24)),
    ) {
        // Before the title arrives only a failure message can show; while loading the column stays
        // empty.
        if (title == null) {
            state.failure.value?.let {
                AppText(stringResource(tv.dorvonor.core.R.string.dorvonor_catalogue_failed), textStyle(26, color = colors.muted), Modifier.padding(start = scaledDp(120)))
            }
            return@Column
        }
        val item = title.item
        Column(Modifier.padding(horizontal = scaledDp(120)), verticalArrangement = Arrangement.spacedBy(scaledDp(16))) {
            Box(Modifier.fillMaxWidth().height(scaledDp(420))) {
                // The backdrop falls back to the poster, and the trailer view and sound button
                // draw over it in the same box.
                ArtImage(item.background ?: item.poster, ImageKind.BACKDROP, Modifier.fillMaxSize())
                trailerView(state.trailer)
                soundButton(state.trailer, scaledDp(56), Modifier.align(Alignment.BottomEnd).padding(scaledDp(24)))
            }
            AppText(item.name, textStyle(64, FontWeight.Bold, lineHeight = 74), Modifier.semantics { heading() }.testTag("title-name"), maxLines = 2)
            // Empty parts are dropped before joining. Release info "2019" with no genres therefore
            // shows just "2019", with no stray separator.
            AppText(listOf(item.releaseInfo, item.genres.joinToString(", ")).filter { it.isNotEmpty() }.joinToString(" · "), textStyle(24, color = colors.muted))
            showRatingState(title)
            showDescription(title)
            Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(16))) {
                // A movie plays with the open profile from its saved position; a series plays from its episodes.
                if (title.seasons.isEmpty()) {
                    AppButton(stringResource(R.string.dorvonor_play), primary = true, testTag = "detail-play") {
                        navigator.watch(PlayTarget(item.type, item.id, item.name, null, null))
                    }
                }
                state.saved.value?.let { saved ->
                    AppButton(stringResource(if (saved) R.string.dorvonor_ui_detail_saved else R.string.dorvonor_ui_detail_save), testTag = "detail-save") {
                        // Toggles run in the composition's scope, so they are cancelled if the
                        // screen leaves mid-request. The label follows saved.value once it
                        // changes.
                        scope.launch { state.toggleSaved() }
                    }
                }
                state.liked.value?.let { liked ->
                    AppButton(stringResource(if (liked) R.string.dorvonor_ui_detail_liked else R.string.dorvonor_ui_detail_like), testTag = "detail-like") {
                        scope.launch { state.toggleLiked() }
                    }
                }
            }
        }
        // The cast heading and rail are left out entirely when the title has no cast.
        if (title.cast.isNotEmpty()) {
            Column(Modifier.testTag("cast")) {
                AppText(stringResource(R.string.dorvonor_ui_detail_cast), textStyle(28, FontWeight.Bold, lineHeight = 34), Modifier.padding(start = scaledDp(120)))
                LazyRow(
                    contentPadding = PaddingValues(start = scaledDp(120), top = scaledDp(12), end = scaledDp(120)),
                    horizontalArrangement = Arrangement.spacedBy(scaledDp(20)),
                ) {
                    // Cast keys come from LambdaDispatch(3), cast to the key lambda type.
                    items(title.cast, key = LambdaDispatch(3) as (CastMember) -> Any) { member ->
                        // A cast card opens the person's page.
                        Column(Modifier.width(scaledDp(160)).testTag("cast-member").tvClickable(null, member.person.name) {
                            navigator.store.open(Person(member.person.id, member.person.name))
                        }) {
                            Box(Modifier.size(scaledDp(120)).clip(CircleShape)) {
                                ArtImage(member.person.profile, ImageKind.FACE, Modifier.fillMaxSize())
                            }
                            AppText(member.person.name, textStyle(22, FontWeight.SemiBold), maxLines = 1)
                            AppText(member.character, textStyle(20, color = colors.muted), maxLines = 1)
                        }
                    }
                }
            }
        }
        // Series only; a movie gets the play button above instead. This check also keeps seasons
        // from getting an empty list.
        if (title.seasons.isNotEmpty()) seasons(title)
        // Trailers come last and are given the whole title.
        showTrailers(title)
    }
}

/** The seasons as tabs and the chosen season's episodes. */
@Composable
private fun seasons(title: Title) {
    val colors = LocalAppColors.current
    // Remembered per title id, so opening another title starts at the first season.
    val chosen = remember(title.item.id) { mutableIntStateOf(0) }
    val navigator = LocalNavigator.current
    // The clamp keeps a stale index valid: index 3 with two seasons becomes coerceIn(0, 1) = 1.
    // With no seasons, coerceIn(0, -1) would throw, so callers pass a non-empty list.
    val season = title.seasons[chosen.intValue.coerceIn(0, title.seasons.lastIndex)]
    Column(Modifier.padding(horizontal = scaledDp(120)).testTag("seasons"), verticalArrangement = Arrangement.spacedBy(scaledDp(12))) {
        AppText(stringResource(R.string.dorvonor_episodes), textStyle(28, FontWeight.Bold, lineHeight = 34))
        Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(12))) {
            // The chosen tab is drawn primary. A click sets the index, and the next composition
            // shows that season's episodes.
            title.seasons.forEachIndexed { index, s ->
                AppButton(stringResource(R.string.dorvonor_season_n, s.season.toString()), primary = index == chosen.intValue, testTag = "season:${s.season}") {
                    chosen.intValue = index
                }
            }
        }
        // Episodes are laid out directly in the scrolling column rather than in a lazy list.
        season.episodes.forEach { e ->
            Column(Modifier.fillMaxWidth().testTag("episode:${e.season}:${e.episode}").tvClickable(null, e.title, onClick = {
                // An episode plays with the open profile (PlaybackActions' PlayerState2 kind 1).
                app.screens.PlayerState2(title, e, navigator, 1)()
            })) {
                AppText(stringResource(R.string.dorvonor_episode_row, e.episode.toString(), e.title), textStyle(24, FontWeight.SemiBold), maxLines = 1)
                // The overview line appears only when non-empty, so an episode without one takes a
                // single row.
                if (e.overview.isNotEmpty()) AppText(e.overview, textStyle(20, color = colors.muted), maxLines = 2)
            }
        }
    }
}
