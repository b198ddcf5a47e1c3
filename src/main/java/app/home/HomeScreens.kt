package app.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import app.browse.CatalogPage
import app.model.CatalogState
import app.model.HomeState
import app.navigation.LocalNavigator

/**
 * The profile's home: the first commit's CatalogPage (the hero, then its rows under the top section
 * of BrowseScreens' RowsSection: the plans banner and the continue-watching rail) over [state], the
 * home's catalogue, loaded when the home is shown. An item opens its title route.
 */
object HomeScreens {
    @JvmStatic
    @Composable
    fun homeScreen(state: HomeState) {
        val navigator = LocalNavigator.current
        // This visit of the home in the back stack: CatalogPage keeps its handler (list, hero) per entry.
        val entry = remember { navigator.store.entries.last() }
        val firstFocus = remember { FocusRequester() }
        LaunchedEffect(state) { if (state.state.value != CatalogState.Loaded) state.load() }
        Box(Modifier.fillMaxSize().testTag("home")) {
            CatalogPage(entry, firstFocus)
        }
    }
}
