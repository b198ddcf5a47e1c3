package app.hero

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import app.backdrop.HeroBackdrop
import app.focus.FocusDebouncer
import app.navigation.LocalNavigator
import app.ui.tvClickable
import tv.dorvonor.core.net.Item

/**
 * The catalogue page's hero: [item]'s art, name and description over the top of the page. It takes
 * the focus ([focusRequester], reached upwards from the first row), hands the item to [debouncer]
 * while focused, and opens the item's title.
 */
@Composable
fun Hero(item: Item?, debouncer: FocusDebouncer, focusRequester: FocusRequester) {
    val navigator = LocalNavigator.current
    Box(
        Modifier.testTag("hero").then(
            if (item == null) Modifier
            else Modifier.tvClickable(
                focusRequester,
                item.name,
                onFocusChange = { if (it.isFocused) debouncer.submit(item) },
                onClick = { navigator.openItem(item) },
            )
        )
    ) {
        HeroBackdrop(item)
    }
}
