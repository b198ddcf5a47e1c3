package app.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.browse.CatalogPage
import app.icons.IconCatalog
import app.model.CatalogState
import app.model.HomeState
import app.model.Me
import app.navigation.LocalNavigator
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppIcon
import app.ui.AppText
import app.ui.tvClickable
import tv.dorvonor.tv.R

/**
 * The profile's home: the first commit's CatalogPage (the hero, then its rows under the top section
 * of BrowseScreens' RowsSection: the plans banner and the continue-watching rail) over [state], the
 * home's catalogue, loaded when the home is shown, with the toolbar over it. An item opens its
 * title route.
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
            Box(Modifier.padding(top = scaledDp(48))) { toolbar(state.profile.name) }
        }
    }

    /** The toolbar: the profile's name and the Together button, which opens the Me screen (friends, invites). */
    @Composable
    fun toolbar(name: String) {
        val navigator = LocalNavigator.current
        Row(Modifier.padding(start = scaledDp(120)), horizontalArrangement = Arrangement.spacedBy(scaledDp(24)), verticalAlignment = Alignment.CenterVertically) {
            AppText(name, textStyle(40, FontWeight.Bold))
            AppIcon(IconCatalog.togetherIcon, scaledDp(40), LocalAppColors.current.text, Modifier.tvClickable(null, stringResource(R.string.dorvonor_ui_me_friends)) { navigator.store.open(Me) })
        }
    }
}
