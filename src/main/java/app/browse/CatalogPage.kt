/*
 * Renders one catalog screen: a hero banner on top and, below it, one of three bodies chosen by
 * the catalog's state: placeholder poster rows, an error with a retry button, or the loaded rows.
 * Each entry's handler is cached in the shared services, so its catalog, list state and focus
 * history are kept when the same entry is shown again. Row focus flows up through onItemFocused
 * into local state, and an effect passes it on to the handler. The hero preloads items through a
 * debouncer that the rows also receive.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package app.browse

import android.support.v4.media.session.MotionFlags
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.core.LocalServices
import app.focus.FocusDebouncer
import app.hero.Hero
import app.model.CatalogEntry
import app.model.CatalogState
import app.theme.LocalAppColors as LocalColors
import app.theme.LocalLowEnd
import app.theme.PosterShape
import app.theme.scaledDp as scaled
import app.ui.AppButton as Button
import app.ui.AppText as Text
import app.ui.errorText
import app.theme.textStyle
import tv.dorvonor.core.net.Item
import tv.dorvonor.tv.R

/** Scroll behaviour provided to the loaded catalog rows (mode 2: the only one that scrolls). */
private val DefaultPageSpec = ScalingCurve(2)

@Composable
fun CatalogPage(
  entry: CatalogEntry,
  firstFocus: FocusRequester,
) {
  val services = LocalServices.current
  // getOrPut creates a handler only the first time an entry is seen; later compositions for an
  // equal entry reuse the stored one.
  val handler = services.catalogPages.getOrPut(entry) { CatalogHandler(services) }
  val catalog = handler.catalog
  val colors = LocalColors.current
  val scope = rememberCoroutineScope()
  var focusedItem by remember { mutableStateOf<Item?>(null) }

  // Keyed on focusedItem, so each focus change cancels the previous run and starts a new one with
  // the latest item, including null before anything is focused.
  LaunchedEffect(focusedItem) {
    handler.onItemFocused(focusedItem)
  }

  // Restarts scroll tracking only when the handler exposes a different list state object.
  LaunchedEffect(handler.listState) {
    handler.trackScroll(catalog)
  }

  Box(modifier = Modifier.fillMaxSize().background(colors.background)) {
    // Publish the low-end motion setting for code outside composition.
    MotionFlags.reducedMotion = LocalLowEnd.current.reducedMotion
    val heroServices = LocalServices.current
    val heroScope = rememberCoroutineScope()
    // Built once without keys, so the lambda keeps the services read in the first composition.
    val heroDebouncer = remember { FocusDebouncer(heroScope) { heroServices.preload(it) } }
    val heroFocus = remember { FocusRequester() }
    // The handler's own hero item wins; otherwise the first catalog hero item is used, or null
    // when that list is empty.
    Hero(
      item = handler.heroItem.value ?: catalog.heroItems.value.firstOrNull(),
      debouncer = heroDebouncer,
      focusRequester = heroFocus,
    )
    // Offsets every body 560 scaled units down so it sits under the hero instead of over it.
    Box(modifier = Modifier.fillMaxSize().padding(top = scaled(560f))) {
      val rows = catalog.rows
      when (val state = catalog.state.value) {
        CatalogState.Loading -> Column(
          modifier = Modifier.padding(start = scaled(120f), top = scaled(12)),
          verticalArrangement = Arrangement.spacedBy(scaled(36f)),
        ) {
          // Two rows of eight 184 by 276 tiles stand in for posters until data arrives.
          repeat(2) {
            Row(horizontalArrangement = Arrangement.spacedBy(scaled(16f))) {
              repeat(8) {
                Box(
                  modifier = Modifier
                    .width(scaled(184f))
                    .height(scaled(276f))
                    .clip(PosterShape)
                    .background(colors.placeholder),
                )
              }
            }
          }
        }
        is CatalogState.Error -> Column(
          modifier = Modifier.padding(start = scaled(120f)),
          verticalArrangement = Arrangement.spacedBy(scaled(24)),
        ) {
          Text(errorText(state.error), textStyle(26, color = colors.muted))
          Button(
            text = stringResource(R.string.dorvonor_catalog_retry),
            enabled = true,
            focusRequester = firstFocus,
            onClick = { catalog.retry() },
          )
          // Keyed on Unit, so focus moves to the retry button once each time the error body enters
          // composition.
          LaunchedEffect(Unit) {
            firstFocus.requestFocus()
          }
        }
        CatalogState.Loaded -> {
          // Keyed on row count: the id-to-requester map is rebuilt when the count changes, and
          // duplicate ids share one entry because associateBy keeps the last.
          val rowFocus = remember(rows.size) { rows.associateBy({ it.id }, { FocusRequester() }) }
          // The scaling curve applies only to bring-into-view scrolling inside the loaded rows.
          CompositionLocalProvider(LocalBringIntoViewSpec provides DefaultPageSpec) {
            CatalogRows(
              heroDebouncer = heroDebouncer,
              handler = handler,
              catalog = catalog,
              firstFocus = firstFocus,
              rowFocus = rowFocus,
              scope = scope,
              services = services,
              heroFocus = heroFocus,
              onItemFocused = { focusedItem = it },
            )
          }
          // Runs once per entry into the loaded state, letting the handler choose where focus
          // lands.
          LaunchedEffect(Unit) {
            handler.restoreFocus(firstFocus)
          }
        }
      }
    }
  }
}
