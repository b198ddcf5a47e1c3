/*
 * Renders one entry of a cast list for a given index. It reads the CastMember at that index and
 * keeps a focus flag and a focus handler in composer slots. It rebuilds the open action whenever
 * `actions` or the member changes. It then lays out a fixed-width, focusable column: a square
 * avatar box with initials under an optional profile image, whose border shows only while focused,
 * followed by the person's name and, if present, the character name. When `composer.S` rejects the
 * change flags, only `composer.V()` runs.
 */
package app.detail

import app.browse.ActionTask
import images.ImageKind
import images.Images
import app.player.ProfileState2
import theme.AppColors
import theme.DimensionResources
import tv.dorvonor.core.net.CastMember
import u0.e0_2
import u0.u0_2
import ui.UiHelpers
import widgets.Texts

/**
 * Each element of `cast` is cast to CastMember without a check, so `cast` must hold only
 * CastMember values and `index` must be within its bounds; otherwise `invoke` throws.
 */
@Suppress("UNCHECKED_CAST")
class CastMemberItem(
    @JvmField val cast: List<*>,
    @JvmField val actions: ProfileState2,
    @JvmField val dimens: AppColors
) : Function4<d0.c_2, Int, e0_2, Int, Unit> {

    override fun invoke(scope: d0.c_2, index: Int, composer: e0_2, changed: Int) {
        // Change flags for the item scope and the index.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.f(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // Bits 0x02 and 0x80 with 0x10 set and 0x01 clear make the second argument false. For
        // example, changed = 0x80 with `composer.f` and `composer.d` both false gives dirty = 0x82
        // | 16 = 0x92, and 0x92 and 0x93 = 146. With changed = 0, `f` true and `d` false, dirty =
        // 20 and the test passes true.
        if (composer.S(dirty and 1, (dirty and 0x93) != 146)) {
            val member = cast[index] as CastMember
            composer.a0(1857097119)
            var focusedSlot = composer.P()
            val empty = u0.j_2.a
            // A new Boolean holder is made and handed to `l0` only when the slot returns the empty
            // marker. The focus handler below and the border alpha both use this same `focused`
            // object.
            if (focusedSlot === empty) {
                focusedSlot = u0.p_2.v(false)
                composer.l0(focusedSlot)
            }
            val focused = focusedSlot as u0_2
            val itemWidth = DimensionResources.scaled(150, composer)
            val modifier = k1.l_2.b
            val widthModifier = b0.p1_2.k(modifier, itemWidth)
            val name = member.person.name
            var focusHandler = composer.P()
            if (focusHandler === empty) {
                focusHandler = FocusChangedHandler(focused, 3)
                composer.l0(focusHandler)
            }
            // `or` is not short-circuiting, so `composer.h` is called for both `actions` and
            // `member` on every pass; using `||` would skip the second call whenever the first
            // returns true.
            val depsChanged = composer.h(actions) or composer.h(member)
            var openAction = composer.P()
            if (depsChanged || openAction === empty) {
                openAction = ActionTask(3, actions, member)
                composer.l0(openAction)
            }
            val itemModifier = UiHelpers.focusableItem(
                widthModifier, null, name, 0,
                focusHandler as Function1<Any?, Unit>, openAction as Function0<Unit>,
                composer, 24624, 4
            )
            val horizontalAlignment = k1.b_2.v
            val columnPolicy = b0.u_2.a(
                b0.h_2.h(DimensionResources.scaled(10, composer)), horizontalAlignment, composer, 48
            )
            val compoundKey = composer.T.hashCode()
            val locals = composer.l()
            val materialized = k1.a_2.c(itemModifier, composer)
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
            u0.p_2.C(locals, setLocals, composer)
            val setCompoundKey = k2.g_2.g
            u0.p_2.C(compoundKey, setCompoundKey, composer)
            val keyHashUpdate = k2.g_2.h
            u0.p_2.y(composer, keyHashUpdate)
            val setModifier = k2.g_2.d
            u0.p_2.C(materialized, setModifier, composer)
            val avatarModifier = b0.p1_2.h(modifier, DimensionResources.scaled(128, composer))
            // The focus border is drawn at full or zero alpha, with nothing in between, depending
            // on the shared `focused` flag.
            val borderAlpha = if (focused.value as Boolean) 1.0f else 0.0f
            val borderWidth = DimensionResources.scaled(4, composer)
            val borderRadius = DimensionResources.scaled(64, composer)
            val boxModifier = v.n_2.f(
                o1.g_2.b(
                    UiHelpers.focusBorder(avatarModifier, borderAlpha, borderWidth, borderRadius, dimens.focusBorder),
                    h0.e_2.a
                ),
                dimens.placeholder,
                r1.z_2.b
            )
            val boxPolicy = b0.p_2.d(k1.b_2.m, false)
            val boxKey = composer.T.hashCode()
            val boxLocals = composer.l()
            val boxMaterialized = k1.a_2.c(boxModifier, composer)
            // The inner avatar box repeats the node setup sequence of the column above, reusing
            // the same node factory and setters.
            composer.e0()
            if (composer.S) {
                composer.k(nodeFactory)
            } else {
                composer.o0()
            }
            u0.p_2.C(boxPolicy, setMeasurePolicy, composer)
            u0.p_2.C(boxLocals, setLocals, composer)
            s.u0_2.q(boxKey, composer, setCompoundKey, composer, keyHashUpdate)
            u0.p_2.C(boxMaterialized, setModifier, composer)
            // Initials shown behind the profile picture.
            val initials = member.person.name.split(" ").mapNotNull { it.firstOrNull()?.toString() }
            // Splitting on single spaces drops empty pieces through `mapNotNull`, and at most two
            // initials are kept. "Mary Ann Smith" gives "MA", and an empty name gives "".
            Texts.text(
                initials.take(2).joinToString(""),
                UiHelpers.textStyle(36, z2.s_2.o, dimens.secondaryText, null, composer, 54, 8),
                null, 0L, 0, 0, composer, 0, 60
            )
            // The image is emitted after the initials in the same box. Each branch passes its own
            // key to `composer.a0` before the shared `composer.p(false)`.
            if (member.person.profile != null) {
                composer.a0(622041046)
                Images.image(
                    member.person.profile, ImageKind.FACE, b0.t_2.b.f(), null, null, null,
                    r1.t_2.f, null, composer, 1572912, 184
                )
            } else {
                composer.a0(2103493578)
            }
            composer.p(false)
            composer.p(true)
            Texts.text(
                member.person.name,
                UiHelpers.textStyle(20, z2.s_2.n, 0L, 26, composer, 3126, 4),
                null, 0L, 2, 0, composer, 24576, 44
            )
            // The character line is added only for a non-empty character name.
            if (member.character.length > 0) {
                composer.a0(-350523805)
                Texts.text(
                    member.character,
                    UiHelpers.textStyle(18, null, r1.z_2.d(4287006348L), 24, composer, 3462, 2),
                    null, 0L, 1, 0, composer, 24576, 44
                )
            } else {
                composer.a0(2018741776)
            }
            composer.p(false)
            composer.p(true)
            composer.p(false)
        } else {
            composer.V()
        }
    }
}
