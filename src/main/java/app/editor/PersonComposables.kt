/*
 * Draws a person's detail screen for a TV layout, switching on the loader state of a screen object
 * kept in the profile config store: a blank photo box while loading, a header plus movie and
 * series rails when ready, and a message with a retry button on error. renderPersonDetails picks
 * the branch; renderPersonHeader fills renderPersonPhoto's content slot with the name, life line
 * and bio; renderMovieRail draws each rail. Per-section scroll state and the pending-focus pair
 * live on the shared ScreenSectionTask. One FocusRequester is shared between the first rail and
 * the retry button, and each is composed only in its own state.
 */
package app.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import app.account.ErrorFailure
import app.account.LoadingResult
import app.account.ReadyResult
import app.browse.renderRail
import app.media.ui.MediaUiUtils
import app.messages.localized as messageText
import app.artwork.ArtImage
import app.artwork.ImageKind as ArtKind
import app.player.LocalConfigHolder
import app.ui.AppText as UiText
import app.animation.spacedByScaled as tvSpacing
import app.theme.LocalAppColors as LocalPalette
import app.theme.scaledDp as tvDp
import tv.dorvonor.core.net.ApiError
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.PersonPage
import tv.dorvonor.core.net.lifeLine
import tv.dorvonor.core.net.plateLetter
import tv.dorvonor.tv.R

object PersonComposables {

    var debugEnabled = false

    /**
     * Empty content slot passed to renderPersonPhoto while loading, so the column beside the blank
     * photo box stays empty.
     */
    val placeholderContent: @Composable () -> Unit = {
    }

    @Composable
    fun renderMovieRail(
        scope: ScreenSectionTask,
        section: String,
        items: List<Item>,
        modifier: FocusRequester?,
    ) {
        val profileConfig = LocalConfigHolder.current
        // The "movie" section gets the movies title, and any other section string gets the series
        // title.
        val title = MediaUiUtils.string(
            if (section == "movie") R.string.dorvonor_ui_search_movies else R.string.dorvonor_ui_search_series,
        )
        val railId = "person-$section"
        // Scroll state is stored per section on the screen object, so a rail keeps its position
        // across recompositions for as long as that object lives; the first use starts at index 0,
        // offset 0.
        val focusMemory = scope.railStates.getOrPut(section) { LazyListState(0, 0) }
        val bottomPadding = tvDp(36)
        val railModifier = Modifier.padding(bottom = bottomPadding).testTag("person-rail:$section")
        // Only restore focus inside the rail the pending focus belongs to.
        val pendingSaveName = scope.pendingFocus
            ?.takeIf { it.first == section }
            ?.second
        // Clearing pendingFocus once the rail reports the restore keeps the default focus request
        // in renderPersonDetails from running on top of it, since that request only fires when
        // pendingFocus is null.
        val commitSave: () -> Unit = { scope.pendingFocus = null }
        val onItemClick: (Item) -> Unit = { item -> scope.openTitle(profileConfig, section, item) }
        // The parameter named modifier is really the FocusRequester and is forwarded as
        // focusRequester; it is null for every rail but the first.
        renderRail(
            railId, title, items, focusMemory, railModifier,
            focusRequester = modifier,
            focusKey = pendingSaveName,
            onFocusRestored = commitSave,
            onItemClick = onItemClick,
        )
    }

    @Composable
    fun renderPersonPhoto(
        src: String?,
        name: String?,
        modifier: @Composable () -> Unit,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = tvDp(120f), end = tvDp(120), bottom = tvDp(56)),
            horizontalArrangement = tvSpacing(48),
        ) {
            // Without a photo, or once it failed to load, an initial-letter plate is shown instead.
            val photoFailed = remember(src) { mutableStateOf(src == null) }
            Box(
                modifier = Modifier
                    .width(tvDp(240))
                    .height(tvDp(320))
                    .clip(RoundedCornerShape(tvDp(24)))
                    .background(Color.White.copy(alpha = 0.06f))
                    .testTag("person-photo"),
                contentAlignment = Alignment.Center,
            ) {
                // The letter plate also needs a name; the loading branch passes null for both,
                // which leaves only the translucent box.
                if (photoFailed.value && name != null) {
                    UiText(
                        plateLetter(name),
                        MediaUiUtils.textStyle(128, FontWeight.Bold, Color.White.copy(alpha = 0.5f)),
                    )
                }
                if (!photoFailed.value) {
                    ArtImage(
                        src, ArtKind.FACE, Modifier.matchParentSize(),
                        background = Color.Transparent,
                        onFailure = { photoFailed.value = true },
                    )
                }
            }
            // weight(1f) gives the text column all width left over after the photo box and
            // spacing.
            Column(Modifier.weight(1f).padding(top = tvDp(8))) {
                modifier()
            }
        }
    }

    @Composable
    fun renderPersonName(
        name: String,
    ) {
        val h1 = MediaUiUtils.textStyle(64, FontWeight.Bold, lineHeight = 74)
        val composerKey = Modifier
            .testTag("person-name")
            .semantics { heading() }
            .padding(bottom = tvDp(12))
        UiText(
            name, h1, composerKey,
            maxLines = 2,
        )
    }

    @Composable
    fun renderPersonHeader(
        page: PersonPage,
    ) {
        val palette = LocalPalette.current
        // Maps the department string to a localized role; "Sound" becomes the composer label, and
        // any other value, including null, leaves role null.
        val role = when (page.knownFor) {
            "Acting" -> MediaUiUtils.string(R.string.dorvonor_c_person_actor)
            "Directing" -> MediaUiUtils.string(R.string.dorvonor_c_person_director)
            "Writing" -> MediaUiUtils.string(R.string.dorvonor_c_person_writer)
            "Production" -> MediaUiUtils.string(R.string.dorvonor_c_person_producer)
            "Sound" -> MediaUiUtils.string(R.string.dorvonor_c_person_composer)
            "Camera" -> MediaUiUtils.string(R.string.dorvonor_c_person_cinematographer)
            else -> null
        }
        // When role is null the lambda passed to lifeLine yields an empty string.
        val lifeline = lifeLine(page) { role.orEmpty() }
        renderPersonPhoto(
            page.photo,
            page.name,
        ) {
            renderPersonName(page.name)
            UiText(lifeline, MediaUiUtils.textStyle(24, color = palette.muted, lineHeight = 34))
            // The bio as the other form of this header draws it (EntryScreens 1): up to four lines, 1200 wide.
            if (page.bio.isNotEmpty()) {
                UiText(page.bio, MediaUiUtils.textStyle(26, color = Color(0xFFF4F4F5), lineHeight = 39), Modifier.testTag("person-bio").width(tvDp(1200)), maxLines = 4)
            }
        }
    }

    @Composable
    fun renderPersonDetails(
        personId: Long,
        who: String,
    ) {
        val profileConfig = LocalConfigHolder.current
        // remember keeps the same key across recompositions, so getOrCreate returns the same
        // ScreenSectionTask with its loader, rail states and pending focus instead of building a
        // new one.
        val screenKey = remember { profileConfig.store.newKey() }
        val screen = profileConfig.store.getOrCreate(screenKey) {
            // The factory runs only when the store has nothing under this key; the result is cast
            // back because getOrCreate is used untyped here.
            ScreenSectionTask(profileConfig, personId, who)
        } as ScreenSectionTask
        val loader = screen.loader
        val palette = LocalPalette.current
        // Shared by the first rail in the ready state and the retry button in the error state.
        val focusRequester = remember { FocusRequester() }

        Column(
            Modifier
                .fillMaxSize()
                .background(palette.background)
                .verticalScroll(rememberScrollState())
                .padding(top = tvDp(76), bottom = tvDp(120)),
        ) {
            when (val state = loader.state.value) {
                LoadingResult -> {
                    renderPersonPhoto(null, null, placeholderContent)
                }
                is ReadyResult -> {
                    val person = state.person
                    renderPersonHeader(person)
                    // Rails keep the movie-then-series order with empty lists dropped; a person
                    // with no movies and five series gets one series rail, and that rail takes the
                    // focus requester.
                    val rails = listOf("movie" to person.movies, "series" to person.series)
                        .filter { it.second.isNotEmpty() }
                    rails.forEachIndexed { index, (section, items) ->
                        // Only the first rail takes the initial focus.
                        renderMovieRail(screen, section, items, if (index == 0) focusRequester else null)
                    }
                    // No rails means no focus target, which is why the effect below checks
                    // rails.isNotEmpty() before requesting focus.
                    if (rails.isEmpty()) {
                        UiText(
                            MediaUiUtils.string(R.string.dorvonor_c_person_no_titles),
                            MediaUiUtils.textStyle(24, color = palette.muted, lineHeight = 34),
                            Modifier.padding(start = tvDp(120f)),
                        )
                    }
                    // Keyed on state, so it runs again for each new ReadyResult; it skips the
                    // request while a pending focus restore is waiting in a rail.
                    LaunchedEffect(state) {
                        if (screen.pendingFocus == null && rails.isNotEmpty()) {
                            focusRequester.requestFocus()
                        }
                    }
                }
                is ErrorFailure -> {
                    // Falls back to the localized unknown-person label when no name was passed in.
                    val display = if (who.isEmpty())
                        MediaUiUtils.string(R.string.dorvonor_c_person_unknown)
                    else
                        who
                    renderPersonPhoto(null, display) {
                        renderPersonName(display)
                    }
                    Column(
                        Modifier.padding(start = tvDp(120f), end = tvDp(120)),
                        verticalArrangement = Arrangement.spacedBy(tvDp(24)),
                    ) {
                        val error = state.error

                        val msg = if (error is ApiError) {
                            // Clamps the wait shown in the rate-limit message to at least one
                            // second; a retryAfterSeconds of 0 or less shows 1.
                            val wait = maxOf(1, error.retryAfterSeconds)
                            when (error.code) {
                                "network" -> Msg(tv.dorvonor.core.R.string.dorvonor_offline)
                                "timeout" -> Msg(R.string.dorvonor_c_err_timeout)
                                "rate-limited" -> Msg(tv.dorvonor.core.R.string.dorvonor_wait, wait)
                                "bad-response", "invalid-response" -> Msg(R.string.dorvonor_c_err_bad_answer_text)
                                "catalogue-unavailable", "catalogue-off" ->
                                    Msg(tv.dorvonor.core.R.string.dorvonor_catalogue_off)
                                else -> {
                                    // For an unmatched code, a status of 500 or more gets the
                                    // server message; lower statuses get the generic catalogue
                                    // failure. Errors that are not ApiError get that generic
                                    // message too.
                                    if (error.status >= 500)
                                        Msg(R.string.dorvonor_c_err_server)
                                    else
                                        Msg(tv.dorvonor.core.R.string.dorvonor_catalogue_failed)
                                }
                            }
                        } else Msg(tv.dorvonor.core.R.string.dorvonor_catalogue_failed)

                        // The "failed" prefix and the chosen message are joined with one space.
                        UiText(
                            "${MediaUiUtils.string(R.string.dorvonor_c_person_failed)} " +
                                messageText(msg),
                            MediaUiUtils.textStyle(26, color = palette.muted, lineHeight = 36),
                        )
                        val retryLabel = MediaUiUtils.string(R.string.dorvonor_c_retry)
                        val retryTag = Modifier.testTag("person-retry")
                        MediaUiUtils.ActionButton(
                            retryLabel, retryTag, true,
                            focusRequester = focusRequester,
                            onClick = { loader.retry() },
                        )
                    }
                    // Every new error state moves focus to the retry button, which owns the shared
                    // requester in this branch.
                    LaunchedEffect(state) {
                        focusRequester.requestFocus()
                    }
                }
            }
        }
    }
}
