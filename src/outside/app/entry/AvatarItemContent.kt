/*
 * Renders one row of a lazy list of region options. The pair at index supplies the stored value
 * and the shown label, and the row is selected when that value equals the form's homeRegion. Only
 * the row at selectedIndex gets the focus tint. The click action is remembered and rebuilt when
 * the view model, the value or onClick changes.
 */
package app.entry

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.screens.PlaybackActions
import app.account.ProfilesViewModel

internal class AvatarItemContent(
    private val items: ArrayList<Pair<String, String>>,
    private val state: ProfilesViewModel,
    private val selectedIndex: Int,
    private val tint: p1.w_2,
    private val onClick: () -> Unit,
) : (d0.c_2, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(item: d0.c_2, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        // With no stability bits from the caller for item, this compares it here: 4 marks it
        // changed and 2 unchanged. The bits 0x30 do the same for index with 32 and 16.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(item)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips the item when nothing it reads has changed.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            // Index must lie within items, or this throws IndexOutOfBoundsException.
            val regionItem = items[index]
            // The replace group wraps this row's remembered slot, and it must be closed by the
            // matching endReplaceGroup on the same path.
            composer.startReplaceGroup(1752978856)
            val value = regionItem.first
            val label = regionItem.second
            val itemModifier = b0.p1_2.b(Modifier, 1.0f)
            val selected = value == state.form.homeRegion
            // For example, with selectedIndex 2 only the third row receives tint, and all other
            // rows pass null.
            val itemFocusTint = if (index == selectedIndex) tint else null
            val invalid = composer.changedInstance(state) or composer.changed(value) or composer.changed(onClick)
            var itemClick = composer.rememberedValue()
            if (invalid || itemClick === Composer.Empty) {
                itemClick = PlaybackActions(state, value, onClick, 2)
                composer.updateRememberedValue(itemClick)
            }
            ProfileScreens.optionRow(
                text = label,
                modifier = itemModifier,
                selected = selected,
                editable = false,
                muted = false,
                focusTint = itemFocusTint,
                onClick = itemClick as () -> Unit,
                composer = composer,
                changed = 48,
                hintMask = 24,
            )
            composer.endReplaceGroup()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
