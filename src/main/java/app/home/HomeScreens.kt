package app.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import app.browse.CatalogPage
import app.model.CatalogState
import app.model.HomeState
import app.navigation.LocalNavigator
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppText

/**
 * The profile's home: the first commit's CatalogPage (the hero, then its rows under the top section
 * of BrowseScreens' RowsSection: the plans banner and the continue-watching rail) over [state], the
 * home's catalogue, loaded when the home is shown, with the profile's name over it. An item opens
 * its title route.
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
            // Whose home this is, over the hero's top.
            AppText(state.profile.name, textStyle(40, FontWeight.Bold), Modifier.padding(start = scaledDp(120), top = scaledDp(48)))
        }
    }
}
