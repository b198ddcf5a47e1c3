package app.home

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
import androidx.compose.foundation.lazy.rememberLazyListState
import app.ui2.RowsSection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.artwork.ArtImage
import app.artwork.ImageKind
import app.icons.IconCatalog
import app.model.HomeState
import app.model.Me
import app.navigation.LocalNavigator
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppIcon
import app.ui.AppText
import app.ui.tvClickable
import tv.dorvonor.core.net.Item
import tv.dorvonor.tv.R

/**
 * The profile's home: the first commit's top section (BrowseScreens' RowsSection: the plans banner
 * and the continue-watching rail), then the catalogue's rows. (CatalogPage, which draws the rows
 * with a hero, stays out of the build.) An item opens its title route.
 */
object HomeScreens {
    @JvmStatic
    @Composable
    fun homeScreen(state: HomeState) {
        val colors = LocalAppColors.current
        LaunchedEffect(state) { state.load() }
        val rows = state.rows.value
        val failure = state.failure.value
        val list = rememberLazyListState()
        LazyColumn(
            Modifier.fillMaxSize().background(colors.background).testTag("home"),
            state = list,
            contentPadding = PaddingValues(vertical = scaledDp(48)),
            verticalArrangement = Arrangement.spacedBy(scaledDp(36)),
        ) {
            item("profile") { toolbar(state.profile.name) }
            item("top") { RowsSection(list) {} }
            failure?.let { item { AppText(it.message ?: "", textStyle(26, color = colors.muted), Modifier.padding(start = scaledDp(120))) } }
            items(rows, key = { it.id }) { row -> rail(row.title, "row:" + row.id, row.items) }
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

    @Composable
    private fun rail(heading: String, tag: String, items: List<Item>) {
        val navigator = LocalNavigator.current
        Column(Modifier.testTag(tag)) {
            AppText(heading, textStyle(26, FontWeight.ExtraBold, LocalAppColors.current.muted), Modifier.padding(start = scaledDp(120)))
            LazyRow(
                contentPadding = PaddingValues(start = scaledDp(120), top = scaledDp(12), end = scaledDp(120)),
                horizontalArrangement = Arrangement.spacedBy(scaledDp(16)),
            ) {
                items(items) { item ->
                    Column(Modifier.width(scaledDp(184)).tvClickable(null, item.name, onClick = { navigator.openItem(item) })) {
                        ArtImage(item.poster, ImageKind.POSTER, Modifier.size(scaledDp(184), scaledDp(276)))
                        AppText(item.name, textStyle(22), maxLines = 1)
                    }
                }
            }
        }
    }
}
