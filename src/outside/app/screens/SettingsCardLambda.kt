/*
 * Supplies two column-scoped sections of a device settings card as one three-argument function
 * object; the tag fixed at construction chooses which section invoke composes. Tag 0 draws a
 * heading, then a row of three palette buttons, then a hint. The button selection follows
 * state.devices, and each click action is a StateSetter for that palette. Any other tag draws a
 * marketing-consent toggle, an essential-settings title and the current load error. Both sections
 * skip their work when shouldExecute declines and read the view model's state values during
 * composition.
 */
package app.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import app.account.DeviceSettingsViewModel
import app.account.LoadFailure
import app.ui.StateSetter
import app.common.StringResources
import app.ui.helpers.TextKt
import app.ui.ColorPalette
import app.ui.DimensionResources

import tv.dorvonor.tv.R

/**
 * Only the view model and the tag are stored. invoke expects ColumnScope, Composer and Int in that
 * order and throws ClassCastException otherwise.
 */
class SettingsCardLambda(
    val state: DeviceSettingsViewModel,
    val tag: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = Unit
        when (tag) {
            0 -> {
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = p3 as Int
                val maskedPrev = changed and 1
                val maskedDefault = changed and 0x11
                // The mask keeps bits 0 and 4: changed = 16 gives 16 and asks for a skip, while 17
                // gives 17 and asks to run. On a skip, skipToGroupEnd keeps the previous output.
                if (composer.shouldExecute(maskedDefault != 16, maskedPrev)) {
                    TextKt.text(
                        StringResources.get(R.string.dorvonor_set_brand, composer),
                        StringResources.textStyle(22, FontWeight.SemiBold, 0L, 30, composer, 3126, 4),
                        null, 0L, 0, 0, composer, 0, 60,
                    )
                    val policy = rowMeasurePolicy(
                        Arrangement.spacedBy(DimensionResources.scaled(14, composer)),
                        Alignment.CenterVertically,
                        composer,
                        0,
                    )
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalMap
                    val mods = composer.materialize(Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(hash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).init(ComposeUiNode.ApplyOnDeferredCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(mods, ComposeUiNode.SetModifier)
                    // The loop has its own replace group, so the remembered click slots, which are
                    // read in call order, stay lined up with the three entries.
                    composer.startReplaceGroup(-2064007062)
                    val brands = listOf(
                        Pair(ColorPalette.AUTO, R.string.dorvonor_set_brand_auto),
                        Pair(ColorPalette.NIGHT, R.string.dorvonor_set_brand_night),
                        Pair(ColorPalette.ROOM, R.string.dorvonor_set_brand_room),
                    )
                    for (brand in brands) {
                        val palette = brand.first
                        // The resource id is read through Number before the string lookup.
                        val label = StringResources.get((brand.second as Number).toInt(), composer)
                        // A button is selected exactly when state.devices.value equals its
                        // palette; if that value matches none of the three, no button is selected.
                        val selected = state.devices.value == palette
                        // The click action is rebuilt on first composition, when the view model
                        // instance changes or when the palette's ordinal changes; otherwise the
                        // remembered one is reused.
                        val stateChanged = composer.changedInstance(state) or composer.changed(palette.ordinal)
                        var onClick = composer.rememberedValue()
                        if (stateChanged || onClick === Composer.Empty) {
                            onClick = StateSetter(4, state, palette)
                            composer.updateRememberedValue(onClick)
                        }
                        UiComponentsKt.actionButton(label, null, null, selected, false, null, null, onClick as () -> Unit, composer, 0, 246)
                    }
                    composer.endReplaceGroup()
                    composer.endNode()
                    // The hint is emitted after endNode, so it sits below the row in the column
                    // rather than inside it.
                    UiComponentsKt.sectionTitle(StringResources.get(R.string.dorvonor_set_brand_hint, composer), 0L, composer, 0, 2)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val stage = state.marketingConsent
                p1 as ColumnScope
                val composer = p2 as Composer
                val changed = p3 as Int
                val maskedPrev = changed and 1
                val maskedDefault = changed and 0x11
                if (composer.shouldExecute(maskedDefault != 16, maskedPrev)) {
                    val labelText = StringResources.get(R.string.d_set_marketing, composer)
                    // The toggle shows on only for an explicit true; false and null both show off.
                    val currentValue = stage.value == true
                    var enabled = false
                    // Example: a null value leaves the toggle disabled; false with state.enabled
                    // false enables it; any value with state.enabled true disables it.
                    if (stage.value != null && !state.enabled.value) {
                        enabled = true
                    }
                    val stateChanged = composer.changedInstance(state)
                    var onClick = composer.rememberedValue()
                    if (stateChanged || onClick === Composer.Empty) {
                        // Rebuilt only when the view model instance changes or the slot is empty;
                        // otherwise the first instance is kept.
                        onClick = SettingsActionLambda(state, 8)
                        composer.updateRememberedValue(onClick)
                    }
                    UiComponentsKt.toggleRow(labelText, null, currentValue, enabled, false, onClick as () -> Unit, composer, 48, 48)
                    UiComponentsKt.sectionTitle(StringResources.get(R.string.d_set_essential, composer), 0L, composer, 0, 2)
                    // The load error is cast to LoadFailure?, so a null value is handed to
                    // errorDetails as null.
                    UiComponentsKt.errorDetails(state.loadError.value as LoadFailure?, composer, 8)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
