package app.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import app.config.LocalConfig
import app.core.LocalServices
import app.home.HomeScreens
import app.model.AliasDestination
import app.model.Discover
import app.model.Downloads
import app.model.Home
import app.model.HomeState
import app.model.InvalidLink
import app.model.Join
import app.model.Kind
import app.model.Library
import app.model.ManageProfiles
import app.model.Person
import app.model.Plans
import app.model.Room
import app.model.Route
import app.model.Row
import app.model.Search
import app.model.Settings
import app.model.Title
import app.model.UpdateCard
import app.net.StreamClient
import app.plans.plansEntry
import app.billing.ui.SubscriptionRoute
import app.player.DeepLinkRouter
import app.screens.ActionSuspendLambda
import kotlinx.coroutines.CoroutineScope
import app.player2.LoadingText
import app.player2.RoomScreen
import app.player.LocalAppContainer
import app.player.LocalAppGraph
import app.player.LocalConfigHolder
import app.player.Open
import app.player.ProfileState2
import app.player.StreamRepository
import app.prefs.StreamPreferencesStore
import app.services.LocalAppServices
import app.ui2.BrowseKind
import app.ui2.CollectionScreen
import app.ui2.LibraryScreen
import app.util2.Services
import profile.LocalProfileState
import androidx.compose.ui.focus.FocusRequester
import app.account.SearchModel
import app.editor.searchScreen
import app.editor.PersonComposables
import app.detail.TitleDetailState
import app.detail.titleDetail

/**
 * The open profile: builds its session ([ProfileState2]), provides it to the screens, hands it the
 * links the router holds, and draws the route on top of its store. Back pops to the previous
 * route; from the first one it leaves the app.
 */
@Composable
fun ProfileHost(open: Open, services: Services, router: DeepLinkRouter, onExit: () -> Unit) {
    val scope = rememberCoroutineScope()
    val state = remember(open.profile.id) {
        ProfileState2(
            StreamClient(services.account.dorvonor),
            StreamRepository(services.account),
            StreamPreferencesStore(),
            open.profile,
            open.list,
            scope,
        ).also {
            it.launcherRef.value = services.player.apply { profileId = open.profile.id }
            it.roomStore = services.roomChat
            it.services = services
        }
    }
    ProvideProfile(state) {
        // A pending link is read and cleared, so each one is handled once (ActionSuspendLambda 6).
        LaunchedEffect(router.route.value, ActionSuspendLambda(router, state, null, 6) as suspend CoroutineScope.() -> Unit)
        BackHandler { if (!state.navigateBack()) onExit() }
        val entry = state.store.entries.last()
        key(entry.id) { RouteScreen(entry.route) }
    }
}

/** Provides [state] under every name the screens read the open profile's session by. */
@Composable
fun ProvideProfile(state: ProfileState2, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalNavigator provides state,
        LocalProfileState provides state,
        LocalAppGraph provides state,
        LocalAppContainer provides state,
        LocalConfigHolder provides state,
        LocalServices provides state,
        LocalAppServices provides state,
        LocalConfig provides state,
        content = content,
    )
}

/**
 * The route -> screen switch. Each screen issue adds its route's branch here in one line; a route
 * whose screen is not in the build yet draws nothing.
 */
@Composable
fun RouteScreen(route: Route) {
    val navigator = LocalNavigator.current
    when (route) {
        Home, AliasDestination -> HomeScreens.homeScreen(navigator.store.obtain(Home) { HomeState(navigator) })
        is Kind -> BrowseKind(route.kind, route.row)
        is Row -> CollectionScreen(route.id)
        // The library's screen is the one the code heads with its DiscoverScreen filters.
        Library, Discover -> LibraryScreen()
        // No downloads screen is in the code.
        Downloads -> {}
        is Title -> titleDetail(navigator.store.obtain(route) { TitleDetailState(navigator, route.kind, route.id) })
        is Person -> PersonComposables.renderPersonDetails(route.id, route.who)
        is Search -> searchScreen(navigator.store.obtain(route) { SearchModel(navigator.profile.id, navigator.profile.homeRegion ?: "", navigator.client, navigator.scope).apply { if (route.q.isNotEmpty()) search(route.q, true) } },
            remember { FocusRequester() }, navigator::openItem) { navigator.navigateBack() }
        is Room -> RoomScreen(route.id) { navigator.navigateBack() }
        is Join -> LoadingText(route.token)
        is Plans -> plansEntry(route.paid, route.gift)
        Settings -> app.screens.SettingsScreen()
        app.model.Me -> app.screens.SocialScreens.MeScreen(navigator.store.obtain(route) { app.account.SocialViewModel(navigator.services.social, navigator.store, navigator.repository, navigator.profile.id, navigator.scope, app.screens.RoomItemAction(navigator, 0)) })
        ManageProfiles -> app.entry.ProfileScreens.manage(navigator)
        UpdateCard -> SubscriptionRoute()
        InvalidLink -> {}
    }
}
