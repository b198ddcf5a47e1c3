/*
 * Builds one chip of a chip list: the pair at the given index supplies a value and a label, and
 * the chip counts as selected when the value equals selected. A per-chip focused flag, kept across
 * calls, drives the border width, the fill, the outline and the label color. ChipFocusCallback
 * gets that flag with the click handler, scope, state and index, and a lambda calls onSelect with
 * the chip's value. Each stored callback is reused until one of its inputs is reported changed.
 */
package app.ui2

import theme.AppColors
import theme.Dimens

class ChipItemContent(
    private val items: ArrayList<Pair<String, String>>,
    private val selected: String,
    private val colors: AppColors,
    private val selectedIndex: Int,
    private val placeholder: p1.w_2,
    private val onClick: () -> Unit,
    private val scope: y9.x_2,
    private val animate: Boolean,
    private val onSelect: (String) -> Unit,
    private val state: d0.b0_2,
) : (d0.c_2, Int, u0.e0_2, Int) -> Unit {

    override fun invoke(itemScope: d0.c_2, index: Int, composer: u0.e0_2, changed: Int) {
        // Change flags for the item scope and the index
        var dirty = if ((changed and 6) == 0) {
            (if (composer.f(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        // Index bits are added only when the caller left bits 0x30 clear: 32 if the index is
        // reported changed, 16 otherwise.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // The body runs unless masking with 0x93 gives 146, the pattern with bits 2, 16 and 128
        // set and bit 1 clear; for example dirty 18 masks to 18 and the body runs, while 146 skips
        // to V.
        if (composer.S(dirty and 1, (dirty and 0x93) != 146)) {
            val pair = items[index]
            composer.a0(379711851)
            val value = pair.first
            val label = pair.second

            var focusedSlot = composer.P()
            val empty = u0.j_2.a
            // The flag is created as false only when the stored slot is identical to empty, so
            // every chip starts unfocused.
            if (focusedSlot === empty) {
                focusedSlot = u0.p_2.v(false)
                composer.l0(focusedSlot)
            }
            val focused = focusedSlot as u0.u0_2<*>
            val chipSelected = value == selected

            val chipModifier = q4.g_2.u0(
                b0.p1_2.d(l2.l0_2.v(k1.l_2.b, "chip"), Dimens.scaled(56, composer)),
                if (focused.value as Boolean) 1.0f else 0.0f,
                Dimens.scaled(3, composer),
                Dimens.scaled(28, composer),
                colors.highlight,
            )
            val chipShape = h0.e_2.a
            // Focused chips take one fill regardless of selection; unfocused chips use different
            // fills and outlines for selected and unselected.
            val borderedModifier = v.n_2.h(
                v.n_2.f(
                    o1.g_2.b(chipModifier, chipShape),
                    if (focused.value as Boolean) r1.t_2.c else r1.z_2.d(if (chipSelected) 4032058458L else 3676710442L),
                    r1.z_2.b,
                ),
                Dimens.scaled(1, composer),
                if (chipSelected && !(focused.value as Boolean)) r1.z_2.d(2164260863L) else r1.z_2.c(704643071),
                chipShape,
            )

            val selectedChanged = composer.g(chipSelected)
            var selectedCallback = composer.P()
            // SelectedChipCallback is rebuilt when the selected state flips, so it holds the
            // current chipSelected.
            if (selectedChanged || selectedCallback === empty) {
                selectedCallback = SelectedChipCallback(chipSelected)
                composer.l0(selectedCallback)
            }
            val callbackModifier = s2.p_2.a(borderedModifier, selectedCallback as SelectedChipCallback)

            // Only the chip at selectedIndex receives the placeholder focus object; all others
            // pass null.
            val focus = if (index == selectedIndex) placeholder else null

            val callbacksChanged = composer.f(onClick) or composer.h(scope)
            // Index part: with dirty and 0x70 equal to 32 it is true, with 16 it is false, with 0
            // it asks d(index). Any true part, or a reported change to onClick, scope or animate,
            // rebuilds the focus callback.
            val focusChanged = ((((dirty and 0x70) xor 0x30) > 32 && composer.d(index)) || (dirty and 0x30) == 32) or
                callbacksChanged or composer.g(animate)
            var focusCallback = composer.P()
            if (focusChanged || focusCallback === empty) {
                focusCallback = ChipFocusCallback(onClick, scope, focused, state, index, animate)
                composer.l0(focusCallback)
            }

            val selectChanged = composer.f(onSelect) or composer.f(value)
            var selectAction = composer.P()
            if (selectChanged || selectAction === empty) {
                // The lambda captures this chip's value, so it is rebuilt when value or onSelect
                // changes.
                selectAction = { onSelect(value) }
                composer.l0(selectAction)
            }

            @Suppress("UNCHECKED_CAST")
            val chipBox = b0.b_2.r(
                q4.g_2.t0(
                    callbackModifier,
                    focus,
                    label,
                    0,
                    focusCallback as ChipFocusCallback,
                    selectAction as () -> Unit,
                    composer,
                    0,
                    4,
                ),
                Dimens.scaled(24, composer),
                0.0f,
                2,
            )

            // Box node holding the chip label
            val measurePolicy = b0.p_2.d(k1.b_2.m, false)
            val keyHash = composer.T.hashCode()
            val locals = composer.l()
            val materialized = k1.a_2.c(chipBox, composer)
            val factory = k2.g_2.b
            composer.e0()
            if (composer.S) {
                composer.k(factory)
            } else {
                composer.o0()
            }
            u0.p_2.C(measurePolicy, k2.g_2.f, composer)
            u0.p_2.C(locals, k2.g_2.e, composer)
            u0.p_2.C(keyHash, k2.g_2.g, composer)
            u0.p_2.y(composer, k2.g_2.h)
            u0.p_2.C(materialized, k2.g_2.d, composer)

            // Focus wins over selection for the label color, so a focused selected chip uses the
            // focused color.
            val textColor = if (focused.value as Boolean) {
                r1.z_2.d(4278913804L)
            } else if (chipSelected) {
                r1.t_2.c
            } else {
                r1.z_2.d(4291348680L)
            }
            u6.f_2.m(
                label,
                q4.g_2.v0(22, z2.s_2.n, textColor, 28, composer, 3126, 0),
                null,
                0L,
                1,
                0,
                composer,
                24576,
                44,
            )
            composer.p(true)
            composer.p(false)
        } else {
            composer.V()
        }
    }
}
