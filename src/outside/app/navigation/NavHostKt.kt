/*
 * Draws the app's top level from a session view model: SessionHost creates and starts one
 * SessionViewModel, forwards deep links to it, and then shows either the current overlay or a
 * screen picked from the session state. For a ProfileState it builds a per-profile view model
 * keyed on the profile id, feeds it navigation destination changes and publishes it through
 * LocalProfileViewModel for ProfileHome. Most screens are wrapped in exitModifier, so a released
 * Back key runs a screen-specific step and then onExit. EntryContent maps a navigation entry's
 * destination to the screen that renders it.
 */
package app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import app.auth.ErrorScreen
import app.auth.LoadingScreen
import app.auth.PairingScreen
import app.auth.SignInScreen
import app.auth.VerifyScreen
import app.browse.BrowseScreen
import app.destination.AboutDestination
import app.destination.BrowseDestination
import app.destination.ChannelDestination
import app.destination.CollectionDestination
import app.destination.DetailsDestination
import app.destination.Entry
import app.destination.EpisodesDestination
import app.destination.FavoritesDestination
import app.destination.GuideDestination
import app.destination.HomeDestination
import app.destination.LiveDestination
import app.destination.PersonDestination
import app.destination.PlaybackDestination
import app.destination.ProfilesDestination
import app.destination.ProgramDestination
import app.destination.RecordingsDestination
import app.destination.SearchDestination
import app.destination.SettingsDestination
import app.details.DetailsScreen
import app.details.EpisodesScreen
import app.guide.ChannelScreen
import app.guide.GuideScreen
import app.guide.ProgramScreen
import app.home.HomeScreen
import app.host.HostHolder
import app.live.LiveScreen
import app.main.MainActivity
import app.people.CollectionScreen
import app.people.PersonScreen
import app.editor.SearchScreen
import app.playback.PlaybackOverlay
import app.playback.PlaybackScreen
import app.profile.ProfileHome
import app.profile.ProfileUiState
import app.recordings.RecordingsScreen
import app.screens.AccountOverlay
import app.screens.BlockedScreen
import app.screens.MessageOverlay
import app.screens.PickerOverlay
import app.screens.ProfilesScreen
import app.screens.SignOutOverlay
import app.session.AccountPrompt
import app.session.BlockedState
import app.session.CodeDialog
import app.session.ErrorState
import app.session.HelpPrompt
import app.session.LoadingState
import app.session.LocalProfileViewModel
import app.session.MessagePrompt
import app.session.NavigationState
import app.session.PairingState
import app.session.PickerPrompt
import app.player.ProfileState
import app.session.ProfileViewModel
import app.session.SessionViewModel
import app.session.SignOutPrompt
import app.session.SignedOutState
import app.session.StartingState
import app.session.VerifyState
import app.session.currentOverlay
import app.settings.AboutScreen
import app.settings.FavoritesScreen
import app.screens.SettingsScreen
import app.status.UnsupportedStateScreen
import app.theme.LocalAppColors
import kotlin.random.Random

@Composable
fun SessionHost(
        host: HostHolder<MainActivity>,
        showCodeDialog: Boolean,
        onExit: () -> Unit,
        navState: NavigationState,
) {
        val activity = host.value
        val scope = rememberCoroutineScope()
        // Unkeyed remember keeps one SessionViewModel for the life of this composition, built from
        // the activity and scope seen on first composition; a later host.value is not passed to
        // it.
        val session = remember { SessionViewModel(activity, scope) }
        // Keyed on the view model, so start runs once per SessionViewModel rather than on every
        // recomposition.
        LaunchedEffect(session) { session.start() }
        // Saved across recreation, so the showCodeDialog argument only sets the first value and
        // later changes to it are ignored.
        val codeDialogVisible = rememberSaveable { mutableStateOf(showCodeDialog) }
        // Saved as well, so a recreated dialog shows the same number instead of drawing a new one.
        val code = rememberSaveable { Random.nextInt() }
        val link = navState.link.value
        // Reading link above makes it the effect key, so handleLink runs again each time the link
        // value changes.
        LaunchedEffect(link) { session.handleLink(navState.link.value) }

        Box(
                modifier = Modifier
                        .fillMaxSize()
                        .background(LocalAppColors.current.background)
        ) {
                // Runs onStateChanged again whenever either the state object or the title value
                // changes.
                LaunchedEffect(session.state, session.title.value) { session.onStateChanged() }
                // A non-null overlay replaces the state screen completely; nothing from the state
                // branches below is composed while it is shown.
                val overlay = currentOverlay(session)
                if (overlay != null) {
                        // Back in any overlay dismisses it and then still calls onExit, because
                        // exitModifier always runs both.
                        Box(exitModifier(onExit) { session.dismissOverlay() }) {
                                when (overlay) {
                                        SignOutPrompt -> SignOutOverlay(session, activity, null)
                                        AccountPrompt -> AccountOverlay(session, activity, null)
                                        is MessagePrompt -> MessageOverlay(session, activity, overlay.message, null)
                                        is PickerPrompt -> PickerOverlay(
                                                activity,
                                                overlay.items,
                                                { item -> session.selectItem(item) },
                                                { item -> session.focusItem(item) },
                                                { session.dismissOverlay() },
                                        )
                                        HelpPrompt -> PlaybackOverlay(session, activity, null)
                                }
                        }
                } else {
                        // Every branch except ProfileState wraps its screen in exitModifier;
                        // ProfileHome instead receives onExit directly.
                        when (val state = session.state) {
                                // Loading and starting share one screen, and Back there does
                                // nothing before onExit.
                                LoadingState, is StartingState ->
                                        Box(exitModifier(onExit) {}) { LoadingScreen(session) }
                                SignedOutState ->
                                        Box(exitModifier(onExit) {}) { SignInScreen(session) }
                                is BlockedState ->
                                        Box(exitModifier(onExit) {}) { BlockedScreen(session, activity, state.reason, null) }
                                is ErrorState ->
                                        Box(exitModifier(onExit) {}) { ErrorScreen(session, state.error) }
                                is PairingState ->
                                        Box(exitModifier(onExit) {}) { PairingScreen(session, state.code) }
                                is VerifyState ->
                                        Box(exitModifier(onExit) { session.cancelVerification() }) {
                                                // Back on this screen cancels the pending
                                                // verification before onExit runs.
                                                VerifyScreen(session, state.code, state.url)
                                        }
                                is ProfileState -> {
                                        // This scope lives only while the ProfileState branch
                                        // stays in composition.
                                        val profileScope = rememberCoroutineScope()
                                        val profile = state.profile
                                        // Keyed on profile.id: switching profile builds a new view
                                        // model, but a new ProfileState with the same id keeps the
                                        // old one with its original profile and options.
                                        val profileViewModel = remember(profile.id) {
                                                ProfileViewModel(host, session, {}, state.profile, state.options, profileScope)
                                        }
                                        // Like the view model, UI state and the focus requester
                                        // are reset only when the profile id changes.
                                        val uiState = remember(profile.id) { ProfileUiState() }
                                        val focusRequester = remember(profile.id) { FocusRequester() }
                                        val destination = navState.destination.value
                                        // Reruns on each new destination or new profile view
                                        // model, pushing the current destination in.
                                        LaunchedEffect(profileViewModel, destination) {
                                                profileViewModel.onDestinationChanged(navState.destination.value)
                                        }
                                        DisposableEffect(profile.id) { onDispose { } }
                                        // Screens below ProfileHome can read this profile's view
                                        // model through LocalProfileViewModel.
                                        CompositionLocalProvider(LocalProfileViewModel provides profileViewModel) {
                                                ProfileHome(profileViewModel, uiState, state, session, onExit, focusRequester)
                                        }
                                }
                                else ->
                                        Box(exitModifier(onExit) { session.back() }) { UnsupportedStateScreen(session, state) }
                        }
                }
                // Composed last inside the Box, so the dialog draws over whichever overlay or
                // screen is shown; closing it only flips the saved flag.
                if (codeDialogVisible.value) {
                        CodeDialog(code, { codeDialogVisible.value = false })
                }
        }
}

// Runs onBack and then onExit when the back key is released.
fun exitModifier(onExit: () -> Unit, onBack: () -> Unit): Modifier =
        Modifier.onPreviewKeyEvent { event ->
                if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                        // onBack runs first, so a step such as dismissing an overlay happens
                        // before onExit.
                        onBack()
                        onExit()
                        // Returning true consumes the key-up, so no later key handler sees this
                        // Back release.
                        true
                } else {
                        // Any other key passes on, and so does the Back key-down, since only KeyUp
                        // is matched.
                        false
                }
        }

/**
 * Chooses a screen by the entry's destination; the when is used as a statement, so any destination
 * type not listed here renders nothing.
 */
@Composable
fun EntryContent(entry: Entry) {
        // Keyed on entry.id, so a new focus requester is made only when the entry's id changes.
        val focusRequester = remember(entry.id) { FocusRequester() }
        when (val destination = entry.destination) {
                // Only Home and Browse receive the entry and focus requester; the other screens
                // get at most an id and title.
                HomeDestination -> HomeScreen(entry, focusRequester)
                is BrowseDestination -> BrowseScreen(entry, destination.id, destination.title, focusRequester)
                is DetailsDestination -> DetailsScreen(destination.id)
                is EpisodesDestination -> EpisodesScreen(destination.id, destination.title)
                is PersonDestination -> PersonScreen(destination.id)
                is CollectionDestination -> CollectionScreen(destination.id, destination.title)
                // Destinations declared as objects carry no data, so these screens are called with
                // no arguments.
                SearchDestination -> SearchScreen()
                SettingsDestination -> SettingsScreen()
                AboutDestination -> AboutScreen()
                // Favorites is the one object destination whose screen is passed an explicit null.
                FavoritesDestination -> FavoritesScreen(null)
                ProfilesDestination -> ProfilesScreen()
                is PlaybackDestination -> PlaybackScreen(destination.id, destination.title)
                // Live, Guide and Recordings take nothing here, so any data they need must come
                // from elsewhere, such as LocalProfileViewModel.
                LiveDestination -> LiveScreen()
                GuideDestination -> GuideScreen()
                is ChannelDestination -> ChannelScreen(destination.id)
                is ProgramDestination -> ProgramScreen(destination.id)
                // Recordings is the last case; no else branch exists.
                RecordingsDestination -> RecordingsScreen()
        }
}
