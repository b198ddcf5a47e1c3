/*
 * Renders one trailer card for a list index. It reads the trailer at that index and keeps two
 * Boolean states: hovered, written by the ToggleStateAction passed to focusableCard, and active,
 * recreated whenever the trailer key changes. It then builds a focusable, clickable column holding
 * a box and a caption; the box stacks the thumbnail, a gradient scrim and a play icon. Hovered
 * drives the border alpha, the caption colour and, through CardGraphicsAction, the shift and
 * scale; active picks the thumbnail resolution.
 */
package app.detail

import android.content.Context
import app.browse.ContextAction
import app.browse.StateAction
import app.media.ui.MediaUiUtils
import icons.AppIcons
import app.artwork.ArtImageKt
import image.ArtMode
import app.account.ScoreViewModel
import theme.AppColors
import theme.DimensionResources
import tv.dorvonor.core.net.Trailer
import tv.dorvonor.tv.R
import app.ui.helpers.TextKt

// Composable body of a single trailer card: thumbnail, gradient scrim, play icon and caption.
class TrailerItem(
    val trailers: List<Trailer>,
    val context: Context,
    val focused: Boolean,
    val offsetPx: Float,
    val theme: AppColors,
) : (d0.c_2, Int, u0.e0_2, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(itemScope: d0.c_2, index: Int, composer: u0.e0_2, changed: Int) {
        val cornerSize = 12
        // When changed and 6 is 0, bit 4 or bit 2 is chosen from composer.f(itemScope), and the
        // index check below adds 32 or 16 the same way; for example, changed 0 with both checks
        // true gives 4, then 4 or 32 = 36.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.f(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // 0x93 is 147, which covers bits 128, 16, 2 and 1, so this is false only when bits 128, 16
        // and 2 are set and bit 1 is clear; dirty 36 masks to 0 (true), while dirty 146 masks to
        // 146 (false).
        val shouldCompose = (dirty and 0x93) != 146
        val skipFlag = dirty and 1
        val slots = composer.a_3
        if (composer.S(skipFlag, shouldCompose)) {
            val trailer = trailers[index]
            composer.a0(-1217826539)
            // The value from composer.P() is replaced by a new false state, which is then handed
            // to composer.l0, only when it is the sentinel u0.j_2.a; every slot below follows this
            // read, compare and store order.
            var hoveredSlot = composer.P()
            val empty = u0.j_2.a
            if (hoveredSlot === empty) {
                hoveredSlot = u0.p_2.v(false)
                composer.l0(hoveredSlot)
            }
            val hovered = hoveredSlot as u0.u0_2<Boolean>
            // A different trailer.key counts as a change, so active restarts at false for a new
            // trailer even when the slot already holds a state.
            val keyChanged = composer.f(trailer.key)
            var activeSlot = composer.P()
            if (keyChanged || activeSlot === empty) {
                activeSlot = u0.p_2.v(false)
                composer.l0(activeSlot)
            }
            val active = activeSlot as u0.u0_2<Boolean>

            val title: String
            // The first trailer gets an unnumbered string and later ones a numbered string using
            // index + 1, so index 2 shows 3; the label below follows the same rule.
            if (index == 0) {
                composer.a0(1207645015)
                title = MediaUiUtils.stringResource(R.string.dorvonor_c_trailer_play, composer)
            } else {
                composer.a0(1207646656)
                title = MediaUiUtils.formattedStringResource(R.string.dorvonor_c_trailer_play_n, arrayOf<Any>(index + 1), composer)
            }
            composer.p(false)

            val label: String
            if (index == 0) {
                composer.a0(1207649763)
                label = MediaUiUtils.stringResource(R.string.dorvonor_ui_detail_official_trailer, composer)
            } else {
                composer.a0(1207651771)
                label = MediaUiUtils.formattedStringResource(R.string.dorvonor_c_trailer_n, arrayOf<Any>(index + 1), composer)
            }
            composer.p(false)

            val cardWidth = DimensionResources.scaled(400, composer)
            val modifierBase = k1.l_2.b
            val tagged = l2.l0_2.v(b0.p1_2.k(modifierBase, cardWidth), "trailer")
            var focusSlot = composer.P()
            if (focusSlot === empty) {
                // This slot is filled only on the first run and never replaced, and kind 0 writes
                // the received Boolean into hovered.
                focusSlot = ToggleStateAction(hovered, 0)
                composer.l0(focusSlot)
            }
            val onFocusChanged = focusSlot as (Boolean) -> Unit
            val context = this.context
            val clickChanged = composer.h(context) or composer.h(trailer)
            var clickSlot = composer.P()
            if (clickChanged || clickSlot === empty) {
                clickSlot = ContextAction(2, context, trailer)
                composer.l0(clickSlot)
            }
            val cardModifier = MediaUiUtils.focusableCard(tagged, null, title, 0, onFocusChanged, clickSlot as () -> Unit, composer, 24624, 4)

            // Column holding the thumbnail box and the caption.
            val topArrangement = b0.h_2.a
            val columnPolicy = b0.u_2.a(b0.h_2.h(DimensionResources.scaled(10, composer)), k1.b_2.u, composer, 0)
            val columnHash = composer.T.hashCode()
            val columnLocals = composer.l()
            val columnModifier = k1.a_2.c(cardModifier, composer)
            val nodeFactory = k2.g_2.b
            composer.e0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.o0()
            }
            val setMeasurePolicy = k2.g_2.f
            u0.p_2.C(columnPolicy, setMeasurePolicy, composer)
            val setLocals = k2.g_2.e
            u0.p_2.C(columnLocals, setLocals, composer)
            val setHash = k2.g_2.g
            u0.p_2.C(columnHash, setHash, composer)
            val updateHash = k2.g_2.h
            u0.p_2.y(composer, updateHash)
            val setModifier = k2.g_2.d
            u0.p_2.C(columnModifier, setModifier, composer)

            val boxBase = b0.b_2.f(b0.p1_2.b(modifierBase, 1.0f), false)
            val focused = this.focused
            val focusedChanged = composer.g(focused)
            val offsetPx = this.offsetPx
            // The graphics callback captures focused and offsetPx by value, so it is rebuilt when
            // either changes; hovered goes in as the state object and is read each time the
            // callback runs.
            val graphicsChanged = focusedChanged or composer.c(offsetPx)
            var graphicsSlot = composer.P()
            if (graphicsChanged || graphicsSlot === empty) {
                graphicsSlot = CardGraphicsAction(focused, offsetPx, hovered)
                composer.l0(graphicsSlot)
            }
            // The border is fully visible only while hovered is true, with a width scaled from 4
            // and a radius scaled from cornerSize, the same size used for the clip shape.
            val borderedModifier = o1.g_2.b(
                MediaUiUtils.focusBorder(
                    r1.z_2.k(boxBase, graphicsSlot as (r1.k0_2) -> Unit),
                    if (hovered.value) 1.0f else 0.0f,
                    DimensionResources.scaled(4, composer),
                    DimensionResources.scaled(cornerSize, composer),
                    theme.accent,
                ),
                h0.e_2.a(DimensionResources.scaled(cornerSize, composer)),
            )
            val background = TrailerRowKt.cardBackground
            val boxModifier = v.n_2.f(borderedModifier, background, r1.z_2.b)

            // Box stacking the thumbnail, the scrim and the play icon.
            val boxPolicy = b0.p_2.d(k1.b_2.m, false)
            val boxHash = composer.T.hashCode()
            val boxLocals = composer.l()
            val boxMaterialized = k1.a_2.c(boxModifier, composer)
            composer.e0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.o0()
            }
            u0.p_2.C(boxPolicy, setMeasurePolicy, composer)
            u0.p_2.C(boxLocals, setLocals, composer)
            s.u0_2.q(boxHash, composer, setHash, composer, updateHash)
            u0.p_2.C(boxMaterialized, setModifier, composer)

            val thumbnailCache = ScoreViewModel.cache
            val key = trailer.key
            val highRes = active.value
            // The thumbnail uses hqdefault while active is true and mqdefault while it is false,
            // both keyed by trailer.key.
            val thumbnailUrl = "https://i.ytimg.com/vi/" + key + "/" + (if (highRes) "hqdefault" else "mqdefault") + ".jpg"
            val mode = ArtMode.STILL
            val boxScope = b0.t_2.b
            val thumbnailModifier = boxScope.f()
            val activeChanged = composer.f(active)
            var loadedSlot = composer.P()
            // StateAction(2, active) is passed to ArtImage as its callback and is rebuilt whenever
            // composer.f(active) reports a change.
            if (activeChanged || loadedSlot === empty) {
                loadedSlot = StateAction(2, active)
                composer.l0(loadedSlot)
            }
            val onLoaded = loadedSlot as () -> Unit
            val focusState = hovered
            ArtImageKt.ArtImage(thumbnailUrl, mode, thumbnailModifier, null, null, null, background, onLoaded, composer, 1572912, 56)

            val scrimModifier = boxScope.f()
            val stops = arrayOf(
                Pair(0.4f, r1.t_2(r1.t_2.f)),
                Pair(1.0f, r1.t_2(r1.t_2.c(r1.t_2.b, 0.5f))),
            )
            b0.p_2.a(v.n_2.e(scrimModifier, j1.d_2.t(stops)), composer, 0)
            val playIcon = AppIcons.play
            val iconSize = DimensionResources.scaled(40, composer)
            val white = r1.t_2.c
            TextKt.AppIcon(playIcon, iconSize, white, null, composer, 384, 8)
            composer.p(true)

            // The caption is dimmed while hovered is false and white while it is true.
            TextKt.AppText(
                label,
                MediaUiUtils.textStyle(22, z2.s_2.n, if (!focusState.value) TrailerRowKt.dimmedText else white, 28, composer, 3126, 0),
                null, 0L, 1, 0, composer, 24576, 44,
            )
            composer.p(true)
            composer.p(false)
        } else {
            // This path is taken when composer.S(skipFlag, shouldCompose) returns false, and no
            // card content is built on it.
            composer.V()
        }
    }
}
