/*
 * Builds one grid row: items[index] is a list of Item placed in a row container, each shown as a
 * poster card with a subtitle and an optional favorite badge. Row padding depends on the row
 * index, so the first row gets less top padding. For each item a hover flag, a focus object, a
 * FocusEffect, a PosterFocusCallback and an ItemAction are created once and reused until their
 * inputs are reported changed. The badge appears only when the item's type and id, joined by a
 * colon, are in the view model's favorites set.
 */
package app.ui2

import actions.ItemAction
import app.account.BrowseViewModel
import effects.FocusEffect
import java.util.regex.Pattern
import app.player.ProfileState2
import theme.Dimens
import tv.dorvonor.core.net.Item

class ItemGridContent(
    private val items: ArrayList<List<Item>>,
    private val listState: GridState,
    private val scope: y9.x_2,
    private val compact: Boolean,
    private val navigator: ProfileState2,
    private val favorites: BrowseViewModel,
) : (d0.c_2, Int, u0.e0_2, Int) -> Unit {

    override fun invoke(itemScope: d0.c_2, index: Int, composer: u0.e0_2, changed: Int) {
        // Change flags for the item scope and the index
        var dirty = if ((changed and 6) == 0) {
            (if (composer.f(itemScope)) 4 else 2) or changed
        } else {
            changed
        }
        // Same scheme as the scope bits: 32 when the index is reported changed, 16 otherwise,
        // added only if the caller left bits 0x30 clear.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // False only when dirty masked with 0x93 equals 146; the row body then gets skipped and V
        // is called instead.
        val mustCompose = (dirty and 0x93) != 146
        val applier = composer.a_3
        if (composer.S(dirty and 1, mustCompose)) {
            // index must lie within items, otherwise the list lookup throws.
            val row = items[index]
            composer.a0(1380247790)
            val companion = k1.l_2.b
            val gridModifier = l2.l0_2.v(companion, "grid")
            val startPadding = Dimens.scaled(120.0f, composer)
            val topPadding: Int
            // The first row gets a top padding of 12 before scaling and every later row 20; the
            // start padding is 120 for all rows.
            if (index == 0) {
                composer.a0(-1202400726)
                topPadding = 12
            } else {
                composer.a0(-1202400406)
                topPadding = 20
            }
            val topPaddingDp = Dimens.scaled(topPadding, composer)
            composer.p(false)
            val rowModifier = v.n_2.l(b0.b_2.t(gridModifier, startPadding, topPaddingDp, 0.0f, 0.0f, 12))
            val arrangement = b0.h_2.a
            // Items in the row are spaced 9 apart after scaling.
            val rowPolicy = b0.j1_2.a(b0.h_2.h(Dimens.scaled(9, composer)), k1.b_2.r, composer, 0)
            val rowKeyHash = composer.T.hashCode()
            val rowLocals = composer.l()
            val rowMaterialized = k1.a_2.c(rowModifier, composer)
            val rowFactory = k2.g_2.b
            composer.e0()
            if (composer.S) {
                composer.k(rowFactory)
            } else {
                composer.o0()
            }
            u0.p_2.C(rowPolicy, k2.g_2.f, composer)
            u0.p_2.C(rowLocals, k2.g_2.e, composer)
            u0.p_2.C(rowKeyHash, k2.g_2.g, composer)
            u0.p_2.y(composer, k2.g_2.h)
            u0.p_2.C(rowMaterialized, k2.g_2.d, composer)

            composer.a0(1320665223)
            for (item in row) {
                var hoveredSlot = composer.P()
                val empty = u0.j_2.a
                // The hover flag starts false and is shared by the poster focus callback and the
                // poster drawing below.
                if (hoveredSlot === empty) {
                    hoveredSlot = u0.p_2.v(false)
                    composer.l0(hoveredSlot)
                }
                val cardHovered = hoveredSlot as u0.u0_2<*>
                var focusSlot = composer.P()
                if (focusSlot === empty) {
                    focusSlot = a3.r_2.p(composer)
                }
                val focus = focusSlot as p1.w_2

                val effectChanged = composer.h(listState) or composer.h(item)
                var effect = composer.P()
                // FocusEffect is rebuilt when listState or item changes and then handed to
                // u0.p_2.h with Unit as its first argument.
                if (effectChanged || effect === empty) {
                    effect = FocusEffect(listState, item, focus, null, 5)
                    composer.l0(effect)
                }
                u0.p_2.h(Unit, effect as FocusEffect, composer)

                val posterModifier = l2.l0_2.v(companion, "poster")
                // Takes the first run of four digits in releaseInfo: "2014–2019" yields 2014, and
                // a name "Alpha" then gives the subtitle "Alpha, 2014"; with no digits the
                // subtitle is just the name, and with neither it is empty.
                val yearPattern = Pattern.compile("\\d{4}").matcher(item.releaseInfo)
                val year = if (yearPattern.find()) yearPattern.group() else null
                val subtitle = listOfNotNull(item.name, year).joinToString(", ")

                // Rebuilt on a reported change to scope, listState or compact, or when the index
                // part is true: dirty and 0x70 at 32 gives true, at 16 false, and at 0 it asks
                // d(index).
                val focusCallbackChanged = composer.h(scope) or composer.h(listState) or
                    ((((dirty and 0x70) xor 0x30) > 32 && composer.d(index)) || (dirty and 0x30) == 32) or
                    composer.g(compact)
                var focusCallback = composer.P()
                if (focusCallbackChanged || focusCallback === empty) {
                    focusCallback = PosterFocusCallback(scope, cardHovered, listState, index, compact)
                    composer.l0(focusCallback)
                }

                val openChanged = composer.h(listState) or composer.h(item) or composer.h(navigator)
                var openAction = composer.P()
                // ItemAction holds listState, item and navigator, so a change to any of the three
                // replaces it.
                if (openChanged || openAction === empty) {
                    openAction = ItemAction(listState, item, navigator, 3)
                    composer.l0(openAction)
                }

                // The card takes the poster modifier, focus object, subtitle and both callbacks;
                // its result is passed on to the box node below.
                val cardModifier = q4.g_2.t0(
                    posterModifier,
                    focus,
                    subtitle,
                    0,
                    focusCallback as PosterFocusCallback,
                    openAction as ItemAction,
                    composer,
                    54,
                    4,
                )

                // Box node holding the poster and the favorite badge
                val boxPolicy = b0.p_2.d(k1.b_2.i, false)
                val keyHash = composer.T.hashCode()
                val locals = composer.l()
                val materialized = k1.a_2.c(cardModifier, composer)
                val factory = k2.g_2.b
                composer.e0()
                if (composer.S) {
                    composer.k(factory)
                } else {
                    composer.o0()
                }
                val setMeasurePolicy = k2.g_2.f
                u0.p_2.C(boxPolicy, setMeasurePolicy, composer)
                val setLocals = k2.g_2.e
                u0.p_2.C(locals, setLocals, composer)
                val setKeyHash = k2.g_2.g
                u0.p_2.C(keyHash, setKeyHash, composer)
                val setKeyHashIfNeeded = k2.g_2.h
                u0.p_2.y(composer, setKeyHashIfNeeded)
                val setModifier = k2.g_2.d
                u0.p_2.C(materialized, setModifier, composer)

                // The hover flag is read here on every pass, so the poster is drawn with the
                // current hover value.
                q4.g_2.f(item, cardHovered.value as Boolean, null, 187.0f, composer, 3072, 4)

                // Key example: type "series" and id "42" give "series:42".
                val favKey = item.type + ":" + item.id
                // The favorites value is cast to Set<*>, so it must hold a set; only a matching
                // key draws the badge.
                if ((favorites.favorites.value as Set<*>).contains(favKey)) {
                    composer.a0(-1708226877)
                    val badgeAlignment = k1.b_2.k
                    val badgeModifier = v.n_2.f(
                        o1.g_2.b(
                            b0.p1_2.h(
                                b0.b_2.p(b0.t_2.b.e(companion, badgeAlignment), Dimens.scaled(10, composer)),
                                Dimens.scaled(36, composer),
                            ),
                            h0.e_2.a,
                        ),
                        r1.z_2.d(3422552064L),
                        r1.z_2.b,
                    )
                    val badgePolicy = b0.p_2.d(k1.b_2.m, false)
                    val badgeKeyHash = composer.T.hashCode()
                    val badgeLocals = composer.l()
                    val badgeMaterialized = k1.a_2.c(badgeModifier, composer)
                    composer.e0()
                    if (composer.S) {
                        composer.k(factory)
                    } else {
                        composer.o0()
                    }
                    u0.p_2.C(badgePolicy, setMeasurePolicy, composer)
                    u0.p_2.C(badgeLocals, setLocals, composer)
                    s.u0_2.q(badgeKeyHash, composer, setKeyHash, composer, setKeyHashIfNeeded)
                    u0.p_2.C(badgeMaterialized, setModifier, composer)
                    u6.f_2.c(pa.i_2.m, Dimens.scaled(22, composer), r1.t_2.c, null, composer, 384, 8)
                    composer.p(true)
                    composer.p(false)
                } else {
                    composer.a0(-1415204603)
                    composer.p(false)
                }
                composer.p(true)
            }
            composer.p(false)
            composer.p(true)
            composer.p(false)
        } else {
            composer.V()
        }
    }
}
