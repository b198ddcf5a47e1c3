/*
 * Serves as an indexed item renderer whose field types depend on `kind`. Kind 0 treats `payload`,
 * `context`, `owner` and `extra` as a title, media screen state, navigator and colors, and draws
 * an episode card: a still image with a focus border, a localized episode badge, the title and an
 * optional overview. Any other kind treats them as handlers, a view model and browse state, and
 * hands a row to `MediaRows.mediaRow`. That call uses the row's loaded or original items, a
 * per-row list state stored in `browseState`, and four callbacks rebuilt when their inputs change.
 * Both branches skip to `composer.V()` when `composer.S` rejects the change flags.
 */
package app.detail

import app.browse.ActionTask
import actions.CaptureAction
import actions.ParamAction
import browse.BrowseState
import app.ui2.ItemSelectAction
import images.ImageKind
import images.Images
import java.util.Locale
import app.account.ItemListState
import app.account.MediaScreenState
import app.screens.PlaybackActions
import app.player.ProfileState2
import rows.MediaRows
import theme.AppColors
import theme.DimensionResources
import tv.dorvonor.core.net.Episode
import tv.dorvonor.core.net.Row
import tv.dorvonor.core.net.Title
import tv.dorvonor.tv.R
import u0.e0_2
import u0.u0_2
import ui.UiHelpers
import widgets.Texts

/**
 * The casts of `items` elements and of the four Any? fields are unchecked. They match only when
 * `kind` and the list contents agree: Episode items for kind 0, Row items otherwise.
 */
@Suppress("UNCHECKED_CAST")
class EpisodeRowLambda(
    @JvmField val items: List<*>,
    @JvmField val owner: Any?,
    @JvmField val context: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val kind: Int,
) : Function4<d0.c_2, Int, e0_2, Int, Unit> {

    override fun invoke(scope: d0.c_2, index: Int, composer: e0_2, changed: Int) {
        val empty = u0.j_2.a
        when (kind) {
            0 -> {
                // These casts run before the change check, so a wrong field type throws even on
                // passes that would otherwise skip.
                val title = payload as Title
                val mediaState = context as MediaScreenState
                val navigator = owner as ProfileState2
                val colors = extra as AppColors
                // Change flags for the item scope and the index.
                var dirty = if ((changed and 6) == 0) {
                    (if (composer.f(scope)) 4 else 2) or changed
                } else {
                    changed
                }
                if ((changed and 0x30) == 0) {
                    // This is the same bit logic as the other branch with the condition inverted:
                    // `composer.d(index)` true still yields 32.
                    dirty = dirty or (if (!composer.d(index)) 16 else 32)
                }
                if (composer.S(dirty and 1, (dirty and 0x93) != 146)) {
                    val episode = items[index] as Episode
                    composer.a0(1696052953)
                    var focusedSlot = composer.P()
                    if (focusedSlot === empty) {
                        focusedSlot = u0.p_2.v(false)
                        composer.l0(focusedSlot)
                    }
                    val focused = focusedSlot as u0_2
                    var displayTitle = episode.title
                    // An untitled episode falls back to its number, so the visible title and the
                    // description below are never built from an empty title. Episode 3 gives
                    // "Episode 3".
                    if (displayTitle.length == 0) {
                        displayTitle = "Episode " + episode.episode
                    }
                    val itemWidth = DimensionResources.scaled(400, composer)
                    val modifier = k1.l_2.b
                    val widthModifier = b0.p1_2.k(modifier, itemWidth)
                    // For season 1, episode 3, titled "Pilot", this gives "S1 E3 Pilot". It is
                    // passed to `focusableItem` along with the handlers.
                    val description = "S" + episode.season + " E" + episode.episode + " " + displayTitle
                    var focusHandler = composer.P()
                    if (focusHandler === empty) {
                        focusHandler = FocusChangedHandler(focused, 1)
                        composer.l0(focusHandler)
                    }
                    // With `or`, all four `composer.h` calls run on every pass. A new
                    // PlaybackActions is stored when any of them returns true or the slot still
                    // holds the empty marker.
                    val playDepsChanged = composer.h(navigator) or composer.h(mediaState) or
                        composer.h(title) or composer.h(episode)
                    var playAction = composer.P()
                    if (playDepsChanged || playAction === empty) {
                        playAction = PlaybackActions(navigator, mediaState, title, episode)
                        composer.l0(playAction)
                    }
                    val itemModifier = UiHelpers.focusableItem(
                        widthModifier, null, description, 0,
                        focusHandler as Function1<Any?, Unit>, playAction as Function0<Unit>,
                        composer, 24624, 4
                    )
                    val columnPolicy = b0.u_2.a(
                        b0.h_2.h(DimensionResources.scaled(10, composer)), k1.b_2.u, composer, 0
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
                    val imageModifier = b0.b_2.f(b0.p1_2.b(modifier, 1.0f), false)
                    // A second handler with argument 2 is bound to the same `focused` holder as
                    // the item-level handler. Both therefore feed the single flag that sets the
                    // border alpha.
                    var imageFocusHandler = composer.P()
                    if (imageFocusHandler === empty) {
                        imageFocusHandler = FocusChangedHandler(focused, 2)
                        composer.l0(imageFocusHandler)
                    }
                    // The border and the clip both use the same scaled radius of 10, so the focus
                    // outline follows the clipped image edge.
                    val boxModifier = o1.g_2.b(
                        UiHelpers.focusBorder(
                            r1.z_2.k(imageModifier, imageFocusHandler as Function1<Any?, Unit>),
                            if (focused.value as Boolean) 1.0f else 0.0f,
                            DimensionResources.scaled(4, composer),
                            DimensionResources.scaled(10, composer),
                            colors.focusBorder
                        ),
                        h0.e_2.a(DimensionResources.scaled(10, composer))
                    )
                    val boxPolicy = b0.p_2.d(k1.b_2.i, false)
                    val boxKey = composer.T.hashCode()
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
                    s.u0_2.q(boxKey, composer, setCompoundKey, composer, keyHashUpdate)
                    u0.p_2.C(boxMaterialized, setModifier, composer)
                    Images.image(
                        episode.still, ImageKind.STILL, b0.p1_2.c, null, null, null,
                        colors.placeholder, null, composer, 432, 184
                    )
                    composer.p(true)
                    val badge = UiHelpers.formattedString(
                        R.string.dorvonor_ui_detail_episode_badge,
                        arrayOf<Any>(episode.episode.toString()),
                        composer
                    ).uppercase(Locale.ROOT)
                    Texts.text(
                        badge,
                        UiHelpers.textStyle(18, z2.s_2.n, r1.z_2.d(4287006348L), 22, composer, 3510, 0),
                        null, 0L, 0, 0, composer, 0, 60
                    )
                    Texts.text(
                        displayTitle,
                        UiHelpers.textStyle(24, z2.s_2.o, 0L, 30, composer, 3126, 4),
                        null, 0L, 1, 0, composer, 24576, 44
                    )
                    // The overview text is added only when it is non-empty. Each branch passes a
                    // distinct key to `composer.a0` before `composer.p(false)`.
                    if (episode.overview.length > 0) {
                        composer.a0(-607895825)
                        Texts.text(
                            episode.overview,
                            UiHelpers.textStyle(20, null, colors.secondaryText, 28, composer, 3078, 2),
                            null, 0L, 2, 0, composer, 24576, 44
                        )
                    } else {
                        composer.a0(-1664830275)
                    }
                    composer.p(false)
                    composer.p(true)
                    composer.p(false)
                } else {
                    composer.V()
                }
            }

            else -> {
                // In this branch, `extra` and `payload` are two-argument callbacks, `owner` is a
                // view model and `context` is the browse state. These roles differ from the kind 0
                // branch.
                val rowHandler = extra as Function2<Any?, Any?, Unit>
                val selectHandler = payload as Function2<Any?, Any?, Unit>
                val viewModel = owner as k2.b1_2
                val browseState = context as BrowseState
                var dirty = if ((changed and 6) == 0) {
                    changed or (if (composer.f(scope)) 4 else 2)
                } else {
                    changed
                }
                if ((changed and 0x30) == 0) {
                    dirty = dirty or (if (composer.d(index)) 32 else 16)
                }
                if (composer.S(dirty and 1, (dirty and 0x93) != 146)) {
                    val row = items[index] as Row
                    composer.a0(-1072485055)
                    val topPadding = DimensionResources.scaled(36.0f, composer)
                    val paddedModifier = b0.b_2.t(k1.l_2.b, 0.0f, topPadding, 0.0f, 0.0f, 13)
                    val columnPolicy = b0.u_2.a(b0.h_2.b, k1.b_2.u, composer, 0)
                    val compoundKey = composer.T.hashCode()
                    val locals = composer.l()
                    val materialized = k1.a_2.c(paddedModifier, composer)
                    val nodeFactory = k2.g_2.b
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    u0.p_2.C(columnPolicy, k2.g_2.f, composer)
                    u0.p_2.C(locals, k2.g_2.e, composer)
                    u0.p_2.C(compoundKey, k2.g_2.g, composer)
                    u0.p_2.y(composer, k2.g_2.h)
                    u0.p_2.C(materialized, k2.g_2.d, composer)
                    val rowId = row.id
                    val rowTitle = row.title
                    // Items loaded for this row take precedence over the row's own items.
                    val loaded = ((viewModel.k as d5.v0_2).k_2 as i1.v_2).get(row.id) as ItemListState?
                    val rowItems = loaded?.items ?: row.items
                    val listStates = browseState.listStates
                    val stateKey = row.id
                    // A list state is created once per row id and stored back into
                    // `browseState.listStates`. Later passes for the same id get the stored object
                    // rather than a fresh one.
                    var listStateSlot = listStates[stateKey]
                    if (listStateSlot == null) {
                        val created = d0.b0_2(0, 0)
                        listStates[stateKey] = created
                        listStateSlot = created
                    }
                    val listState = listStateSlot as d0.b0_2
                    val ranked = row.ranked
                    var focusedItem = browseState.focusedItem
                    val focusedItemId: String?
                    if (focusedItem != null) {
                        // The focused item id is forwarded only when the focus pair belongs to
                        // this row. For a pair of ("rowA", "item7") and `row.id` "rowB",
                        // `focusedItemId` is null.
                        if (focusedItem.first != row.id) {
                            focusedItem = null
                        }
                        focusedItemId = if (focusedItem != null) focusedItem.second as String? else null
                    } else {
                        focusedItemId = null
                    }
                    val stateChanged = composer.h(browseState)
                    var focusAction = composer.P()
                    if (stateChanged || focusAction === empty) {
                        focusAction = CaptureAction(4, browseState)
                        composer.l0(focusAction)
                    }
                    val selectChanged = composer.h(browseState) or composer.f(selectHandler)
                    // The index part is true when the index bits equal 32. With index bits 16, (16
                    // xor 48) = 32 is not greater than 32 and the second test fails, so only the
                    // browse state, the handler and the row can force a rebuild. ItemSelectAction
                    // captures `index`, which is why the index counts here.
                    val selectDepsChanged =
                        ((((dirty and 0x70) xor 0x30) > 32 && composer.d(index)) || (dirty and 0x30) == 32) or
                            selectChanged or composer.h(row)
                    var selectAction = composer.P()
                    if (selectDepsChanged || selectAction === empty) {
                        selectAction = ItemSelectAction(browseState, selectHandler, index, row)
                        composer.l0(selectAction)
                    }
                    val viewModelChanged = composer.h(viewModel) or composer.h(row)
                    var rowAction = composer.P()
                    if (viewModelChanged || rowAction === empty) {
                        // Both ActionTask and ParamAction capture `row`, so each is rebuilt when
                        // its owner or the row changes, as well as when its slot is empty.
                        rowAction = ActionTask(6, viewModel, row)
                        composer.l0(rowAction)
                    }
                    val handlerChanged = composer.f(rowHandler) or composer.h(row)
                    var itemAction = composer.P()
                    if (handlerChanged || itemAction === empty) {
                        itemAction = ParamAction(18, rowHandler, row)
                        composer.l0(itemAction)
                    }
                    // Only the focus callback, the select callback, the row action and the item
                    // action are passed. The remaining optional arguments are null.
                    MediaRows.mediaRow(
                        rowId, rowTitle, rowItems, listState, null, ranked, null, null, null, focusedItemId,
                        focusAction as Function0<Unit>, null, selectAction as Function1<Any?, Unit>,
                        rowAction as Function0<Unit>, itemAction as Function1<Any?, Unit>,
                        composer, 0, 2512
                    )
                    composer.p(true)
                    composer.p(false)
                } else {
                    // This is reached only when `composer.S` returns false. In that case no row
                    // content or callbacks are built on this pass.
                    composer.V()
                }
            }
        }
    }
}
