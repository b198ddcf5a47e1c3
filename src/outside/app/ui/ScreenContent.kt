/*
 * Dispatches one invoke entry point to many lambda bodies chosen by index. Each body reads its own
 * captured value and interprets the three arguments differently. Composable cases take the
 * composer as second argument and, in most cases, an int of change bits as third. They keep
 * lambdas and state in composer slots, rebuilding a slot when P() returns the empty marker or a
 * key check reports a change. Case 0 renders an item hero: backdrop, optional preview, logo or
 * title, metadata and description. Other cases draw headers, empty or loading messages, language
 * chips and a chat hint, build modifiers, apply a text selection, or forward to billing,
 * track-selection and callback code.
 */
package app.ui

import a3.d0_2
import actions.ActionLambda
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import b0.j1_2
import b0.p1_2
import callbacks.CallbackLambda
import components.Labels
import e2.m0_2
import home.HomeViewModel
import app.tasks2.k0_2
import app.tasks2.o1_2
import app.tasks2.x0_2
import image.ImageKind
import image.RemoteImage
import java.util.Locale
import layers.LayerLambda
import messages.MessageTexts
import modifiers.ModifierLambda
import org.json.JSONObject
import preview.PreviewPlayer
import preview.PreviewState
import r1.z_2
import app.account.FailedState
import screens.HomeUiState
import screens.Languages
import screens.PreferencesModel
import screens.ScreenLambda
import screens.Section
import screens.TitledSection
import screens.WatchFilter
import screens.WatchListState
import sections.SectionHeaders
import settings.OptionChips
import states.EmptyStates
import t0.w0_2
import t0.z0_2
import text.TextResources
import theme.Dimens
import theme.Palette
import theme.Palettes
import theme.Type
import tv.dorvonor.core.net.BillingApi
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.DorvonorHttp
import tv.dorvonor.core.play.DescribedAudio
import tv.dorvonor.tv.R
import u0.e0_2
import y9.x_2

/**
 * Bodies of several composable and callback lambdas; [index] selects which one runs
 * and [captured] holds the value it closes over.
 */
class ScreenContent(
    @JvmField val index: Int,
    @JvmField val captured: Any?
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds case 2 with mutex as the captured value; owner is not stored.
     */
    constructor(mutex: ga.c_2, owner: ga.b_2) : this(2, mutex)

    /**
     * Most composable bodies return Unit. Cases 4 and 7 return a modifier, case 5 returns a
     * Boolean, and cases 8 and 9 return whatever the forwarded call returns. Every argument is
     * cast without checks, so a wrong index or wrong argument types end in a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?, third: Any?): Any? {
        // empty is the marker that each slot value read through P() is compared against to decide
        // whether the slot must be filled.
        val modifier = k1.l_2.b
        val empty = u0.j_2.a
        // onRetry is only assigned by the final branch and handled only by case 5; onRetry stays
        // null unless a retry lambda is built.
        var onRetry: (() -> Unit)? = null
        var handled = true
        return when (index) {
            0 -> {
                // Case 0: a null item emits nothing and returns Unit, while a null preview only
                // suppresses the preview player.
                val preview = captured as PreviewState?
                val item = first as Item?
                val composer = second as e0_2
                // Scaled sizes: body lines use 24, and both the text column and the metadata row
                // space their children by 14.
                val bodySize = 24
                val gap = 14
                if (item != null) {
                    val fillMaxSize = p1_2.c
                    val topStart = k1.b_2.i
                    // The root node is a top-start box filling the size. It is emitted by e0, then
                    // k with nodeFactory when composer.S is true or o0 otherwise, then the C and y
                    // setters; every nested node below repeats this order.
                    val rootPolicy = b0.p_2.d(topStart, false)
                    val rootHash = composer.T.hashCode()
                    val rootLocals = composer.l()
                    val rootModifier = k1.a_2.c(fillMaxSize, composer)
                    val nodeFactory = k2.g_2.b
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    val setMeasurePolicy = k2.g_2.f
                    u0.p_2.C(rootPolicy, setMeasurePolicy, composer)
                    val setLocals = k2.g_2.e
                    u0.p_2.C(rootLocals, setLocals, composer)
                    val setHash = k2.g_2.g
                    u0.p_2.C(rootHash, setHash, composer)
                    val setKeyHash = k2.g_2.h
                    u0.p_2.y(composer, setKeyHash)
                    val setModifier = k2.g_2.d
                    u0.p_2.C(rootModifier, setModifier, composer)
                    val center = k1.b_2.k
                    val boxScope = b0.t_2.b
                    // The backdrop box is centred in the root and 960 scaled units wide. Its two
                    // LayerLambda blocks are created once and stored, so later calls reuse the
                    // same instances.
                    val backdropModifier =
                        p1_2.k(boxScope.e(modifier, center), Dimens.scaled(960.0f, composer)).f(p1_2.b)
                    var layerBlock = composer.P()
                    if (layerBlock === empty) {
                        layerBlock = LayerLambda(2)
                        composer.l0(layerBlock)
                    }
                    val layered = z_2.k(backdropModifier, layerBlock as (Any?) -> Unit)
                    var drawBlock = composer.P()
                    if (drawBlock === empty) {
                        drawBlock = LayerLambda(3)
                        composer.l0(drawBlock)
                    }
                    val faded = o1.g_2.f(layered, drawBlock as (Any?) -> Unit)
                    val backdropPolicy = b0.p_2.d(topStart, false)
                    val backdropHash = composer.T.hashCode()
                    val backdropLocals = composer.l()
                    val backdropNode = k1.a_2.c(faded, composer)
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    u0.p_2.C(backdropPolicy, setMeasurePolicy, composer)
                    u0.p_2.C(backdropLocals, setLocals, composer)
                    s.u0_2.q(backdropHash, composer, setHash, composer, setKeyHash)
                    u0.p_2.C(backdropNode, setModifier, composer)
                    val background = item.background
                    val backdropKind = ImageKind.BACKDROP
                    val defaultColor = r1.t_2.f
                    // Draws item.background as a backdrop image filling the box, passing
                    // defaultColor along.
                    RemoteImage.draw(
                        background, backdropKind, fillMaxSize, null, i2.h_2.a, null, defaultColor, null,
                        composer, 1597872, 168
                    )
                    // The preview player renders only when a preview exists and its current track
                    // has this item's id. For example, a preview of item 42 while item 43 is shown
                    // leaves only the image. Both non-playing paths pass the same number to a0.
                    if (preview != null) {
                        val track = preview.current()
                        if (track?.itemId == item.id) {
                            composer.a0(1670912226)
                            PreviewPlayer.render(preview, null, composer, 6)
                        } else {
                            composer.a0(258695481)
                        }
                    } else {
                        composer.a0(258695481)
                    }
                    composer.p(false)
                    composer.p(true)
                    // The text column is placed with alignment k1.b_2.o, padded 120 at the start
                    // and 48 at the bottom, 720 wide, with children spaced by gap.
                    val columnModifier = p1_2.k(
                        b0.b_2.t(
                            boxScope.e(modifier, k1.b_2.o), Dimens.scaled(120.0f, composer), 0.0f, 0.0f,
                            Dimens.scaled(48, composer), 6
                        ),
                        Dimens.scaled(720, composer)
                    )
                    val columnPolicy = b0.u_2.a(b0.h_2.h(Dimens.scaled(gap, composer)), k1.b_2.u, composer, 0)
                    val columnHash = composer.T.hashCode()
                    val columnLocals = composer.l()
                    val columnNode = k1.a_2.c(columnModifier, composer)
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    u0.p_2.C(columnPolicy, setMeasurePolicy, composer)
                    u0.p_2.C(columnLocals, setLocals, composer)
                    s.u0_2.q(columnHash, composer, setHash, composer, setKeyHash)
                    u0.p_2.C(columnNode, setModifier, composer)
                    // logoState is rebuilt when item.id differs from the previous call and starts
                    // true when the item has no logo, so a logo failure on one item does not carry
                    // over to the next.
                    val itemChanged = composer.f(item.id)
                    var logoState = composer.P()
                    if (itemChanged || logoState === empty) {
                        logoState = u0.p_2.v(item.logo == null)
                        composer.l0(logoState)
                    }
                    // Becomes true when there is no logo or the logo failed to load
                    val logoMissing = logoState as u0.u0_2
                    // While the logo is not missing, the image is drawn 440 by 150, anchored
                    // bottom-start at (-1, 1); otherwise item.name is shown as large text instead.
                    if (!(logoMissing.value as Boolean)) {
                        composer.a0(1486947174)
                        val logo = item.logo
                        val logoKind = ImageKind.LOGO
                        // The semantics block is keyed on the item instance through h, unlike
                        // logoState which is keyed on item.id, so a new Item object with the same
                        // id still gets a fresh CallbackLambda.
                        val itemInstanceChanged = composer.h(item)
                        var semantics = composer.P()
                        if (itemInstanceChanged || semantics === empty) {
                            semantics = CallbackLambda(4, item)
                            composer.l0(semantics)
                        }
                        val logoModifier = p1_2.d(
                            p1_2.k(s2.p_2.a(modifier, semantics as (Any?) -> Unit), Dimens.scaled(440, composer)),
                            Dimens.scaled(150, composer)
                        )
                        val bottomStart = k1.g_2(-1.0f, 1.0f)
                        val stateChanged = composer.f(logoMissing)
                        var onError = composer.P()
                        // The error callback is rebuilt whenever the state object changes, so it
                        // always refers to the logoMissing instance read above.
                        if (stateChanged || onError === empty) {
                            onError = StateLambda(logoMissing, 0)
                            composer.l0(onError)
                        }
                        val onLogoError = onError as () -> Unit
                        RemoteImage.draw(
                            logo, logoKind, logoModifier, null, i2.h_2.b, bottomStart, defaultColor, onLogoError,
                            composer, 1597488, 8
                        )
                        composer.p(false)
                    } else {
                        composer.a0(1486955419)
                        Labels.text(
                            item.name, TextResources.style(64, z2.s_2.p, 0L, 70, composer, 3126, 4), null, 0L, 2, 0,
                            composer, 24576, 44
                        )
                        composer.p(false)
                    }
                    val centerVertically = k1.b_2.s
                    // Metadata row: the rating label first when present, then the joined type,
                    // year and genres line, centred vertically with gap spacing.
                    val rowPolicy = j1_2.a(b0.h_2.h(Dimens.scaled(gap, composer)), centerVertically, composer, 48)
                    val rowHash = composer.T.hashCode()
                    val rowLocals = composer.l()
                    val rowNode = k1.a_2.c(modifier, composer)
                    composer.e0()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.o0()
                    }
                    u0.p_2.C(rowPolicy, setMeasurePolicy, composer)
                    u0.p_2.C(rowLocals, setLocals, composer)
                    s.u0_2.q(rowHash, composer, setHash, composer, setKeyHash)
                    u0.p_2.C(rowNode, setModifier, composer)
                    val tmdbRating = item.tmdbRating
                    if (tmdbRating == null) {
                        composer.a0(-2048183767)
                        composer.p(false)
                    } else {
                        composer.a0(-2048183766)
                        // The rating is shown with one decimal in the default locale, so 7.46
                        // becomes "7.5"; a null rating emits nothing.
                        Labels.rating("%.1f".format(tmdbRating.toDouble()), null, composer, 0)
                        composer.p(false)
                    }
                    // Only the exact string "series" gets the series label; every other type,
                    // including an empty one, gets the movie label.
                    val typeLabel = TextResources.string(
                        if (item.type == "series") R.string.dorvonor_ui_type_series else R.string.dorvonor_ui_type_movie,
                        composer
                    )
                    // Takes the first four-digit run in releaseInfo, so "2019-2021" gives "2019";
                    // with no such run the year is null and dropped. At most the first two genres
                    // are kept, so [Drama, Crime, War] becomes "Drama · Crime".
                    val year = Regex("\\d{4}").find(item.releaseInfo)?.value
                    val genres = item.genres.take(2).joinToString(" \u00b7 ")
                    // listOfNotNull drops a missing year and empty genres, so an item with no
                    // genres renders typeLabel + "  ·  2019" with no trailing separator.
                    Labels.text(
                        listOfNotNull(typeLabel, year, if (genres.length == 0) null else genres)
                            .joinToString("  \u00b7  "),
                        TextResources.style(bodySize, z2.s_2.n, z_2.d(3690987519L), 30, composer, 3510, 0), null, 0L,
                        1, 0, composer, 24576, 44
                    )
                    composer.p(true)
                    // The description is emitted only when non-empty; the empty branch still calls
                    // a0, so both paths reach the same p(false).
                    if (item.description.length > 0) {
                        composer.a0(1486978540)
                        Labels.text(
                            item.description,
                            TextResources.style(bodySize, null, z_2.d(3523215359L), 34, composer, 3462, 2), null, 0L,
                            3, 0, composer, 24576, 44
                        )
                    } else {
                        composer.a0(-1148225751)
                    }
                    composer.p(false)
                    composer.p(true)
                    composer.p(true)
                }
                Unit
            }
            // Case 1 casts the section to TitledSection, so any other Section subtype fails here.
            // The header is padded 120 at the start and 24 at the bottom; when composer.S returns
            // false, V is called instead.
            1 -> {
                val section = captured as Section
                val composer = second as e0_2
                val changed = third as Int
                if (composer.S(changed and 1, (changed and 0x11) != 16)) {
                    val title = (section as TitledSection).title
                    val start = Dimens.scaled(120.0f, composer)
                    val bottom = Dimens.scaled(24, composer)
                    SectionHeaders.title(title, b0.b_2.t(k1.l_2.b, start, 0.0f, 0.0f, bottom, 6), composer, 0, 0)
                } else {
                    composer.V()
                }
                Unit
            }
            2 -> {
                // Case 2 sets a field of mutex to null through the static h accessor, and only
                // then calls g(null).
                val mutex = captured as ga.c_2
                ga.c_2.h.set(mutex, null)
                mutex.g(null)
                Unit
            }
            3 -> {
                // Case 3 calls c on the captured semaphore and returns Unit.
                val semaphore = captured as ga.h_2
                semaphore.c()
                Unit
            }
            4 -> {
                // Case 4 returns a pointer-input modifier. The coroutine scope and the press
                // state, which starts as null, are each created once and kept in their slots.
                val manager = captured as i0.j1_2
                val composer = second as e0_2
                composer.a0(-102778667)
                var scope = composer.P()
                if (scope === empty) {
                    scope = u0.p_2.n(composer)
                    composer.l0(scope)
                }
                val coroutineScope = scope as x_2
                var pressState = composer.P()
                if (pressState === empty) {
                    pressState = u0.p_2.v(null)
                    composer.l0(pressState)
                }
                val press = pressState as u0.u0_2
                // The handler is keyed on the scope instance and on currentManager, the value
                // u0.p_2.A returns for manager; the press state is passed to both the effect and
                // the handler.
                val currentManager = u0.p_2.A(manager, composer)
                val keyChanged = composer.f(null)
                var effect = composer.P()
                if (keyChanged || effect === empty) {
                    // Both the effect and the handler also include a constant null key.
                    effect = EffectLambda(press, 17)
                    composer.l0(effect)
                }
                u0.p_2.e(null, effect as (Any?) -> Any?, composer)
                val inputsChanged = composer.h(coroutineScope) or composer.f(null) or composer.f(currentManager)
                var handler = composer.P()
                if (inputsChanged || handler === empty) {
                    handler = o1_2(coroutineScope, press, currentManager, 0)
                    composer.l0(handler)
                }
                val result = m0_2.a(modifier, null, handler as PointerInputEventHandler)
                composer.p(false)
                result
            }
            5 -> {
                // Case 5 applies a new selection start and end. Unless untransformed is true, both
                // offsets are first mapped through selection.D.j.
                val selection = captured as r0.f_2
                var start = first as Int
                var end = second as Int
                val untransformed = third as Boolean
                if (!untransformed) {
                    start = selection.D.j(start)
                }
                if (!untransformed) {
                    end = selection.D.j(end)
                }
                // selection.z.b packs the current range into two 32-bit halves, start high and end
                // low; for example, 0x0000000300000007 is 3..7. A request equal to it changes
                // nothing.
                if (selection.B) {
                    val range = selection.z.b
                    if (start != (range shr 32).toInt() || end != (range and 0xffffffffL).toInt()) {
                        // Offsets must lie within 0..text length in either order, so length 10
                        // accepts (7, 3) and rejects (3, 11). A mapped non-empty range calls
                        // h(true) on E, while a collapsed or untransformed one calls t(false) and
                        // q(None). In both cases the new range is sent through A.v.
                        if (Math.min(start, end) >= 0 && Math.max(start, end) <= selection.z.a.j.length) {
                            if (!untransformed && start != end) {
                                selection.E.h(true)
                            } else {
                                val selectionManager = selection.E
                                selectionManager.t(false)
                                selectionManager.q(k0_2.None)
                            }
                            selection.A.v.invoke(d0_2(selection.z.a, v2.d0_2.b(start, end), null))
                        } else {
                            // Out-of-range offsets reset E the same way but send nothing and
                            // return false.
                            val selectionManager = selection.E
                            selectionManager.t(false)
                            selectionManager.q(k0_2.None)
                            handled = false
                        }
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
                // This is true only when a new range was sent. A false B, an unchanged range or
                // out-of-range offsets give false.
                handled
            }
            6 -> {
                // Case 6 draws the hint while chatText is empty and then invokes innerField in
                // every case, so the field itself appears whether or not the hint does.
                val chatText: u0.h2_2 = captured as u0.u0_2
                val innerField = first as (Any?, Any?) -> Any?
                val composer = second as e0_2
                var changed = third as Int
                // When the bits in 6 are clear, 4 is added if composer.h reports innerField as
                // changed, else 2; for example, 0 becomes 4, and 4 and 0xe, which is 4, is passed
                // to innerField.
                if ((changed and 6) == 0) {
                    changed = changed or (if (composer.h(innerField)) 4 else 2)
                }
                if (composer.S(changed and 1, (changed and 0x13) != 18)) {
                    if ((chatText.value as String).length == 0) {
                        composer.a0(1560449995)
                        val hint = TextResources.string(tv.dorvonor.core.R.string.room_chat_hint, composer)
                        Labels.text(
                            hint,
                            Type.textStyle(
                                android.support.v4.media.session.b_2.R(16), null,
                                (composer.j(Palettes.local) as Palette).subtle, 0L, 26
                            ),
                            null, 0L, 0, 0, composer, 0, 60
                        )
                    } else {
                        composer.a0(1129415301)
                    }
                    composer.p(false)
                    innerField.invoke(composer, changed and 0xe)
                } else {
                    composer.V()
                }
                Unit
            }
            7 -> {
                // Case 7 wraps target with ModifierLambda(9, center, factory). The size holder
                // starts at h3.l_2(0L), is created once, and is given to both blocks.
                val manager = captured as w0_2
                val target = first as k1.o_2
                val composer = second as e0_2
                composer.a0(1980580247)
                val density = composer.j(l2.p1_2.h) as h3.c_2
                var sizeHolder = composer.P()
                if (sizeHolder === empty) {
                    sizeHolder = u0.p_2.v(h3.l_2(0L))
                    composer.l0(sizeHolder)
                }
                val size = sizeHolder as u0.u0_2
                // center is rebuilt only when manager changes and factory only when the local
                // density changes, so each one is keyed independently.
                val managerChanged = composer.h(manager)
                var centerHolder = composer.P()
                if (managerChanged || centerHolder === empty) {
                    centerHolder = ActionLambda(manager, size, 4)
                    composer.l0(centerHolder)
                }
                val center = centerHolder as () -> Unit
                val densityChanged = composer.f(density)
                var factoryHolder = composer.P()
                if (densityChanged || factoryHolder === empty) {
                    factoryHolder = z0_2(density, size, 0)
                    composer.l0(factoryHolder)
                }
                val factory = factoryHolder as (Any?) -> Any?
                val result = k1.a_2.a(target, ModifierLambda(9, center, factory))
                composer.p(false)
                result
            }
            // This only forwards: captured must be DorvonorHttp and the three arguments String,
            // String and JSONObject.
            8 -> BillingApi.request(captured as DorvonorHttp, first as String, second as String, third as JSONObject)
            // Case 9 passes the three ints and the captured track selector to
            // DescribedAudio.Selector.select and returns its result.
            9 -> DescribedAudio.Selector.select(
                captured as androidx.media3.exoplayer.trackselection.w_2, first as Int, second as Int, third as Int
            )
            10 -> {
                // Case 10 emits one chip for each entry of Languages.codes, in order.
                val preferences = captured as PreferencesModel
                val composer = second as e0_2
                val changed = third as Int
                if (composer.S(changed and 1, (changed and 0x11) != 16)) {
                    for (code in Languages.codes) {
                        // Settings are read again on each iteration. Only the stored language is
                        // lowercased with Locale.ROOT, so "EN" selects the "en" chip, while an
                        // upper-case entry in Languages.codes could never match. A null language
                        // selects no chip.
                        val current = preferences.settings().language
                        val currentCode = current?.lowercase(Locale.ROOT)
                        val selected = currentCode == code
                        val labelRes = Languages.labels[code]
                        val label: String?
                        if (labelRes == null) {
                            composer.a0(1178308159)
                            composer.p(false)
                            label = null
                        } else {
                            composer.a0(1178308160)
                            label = TextResources.string(labelRes, composer)
                            composer.p(false)
                        }
                        val text = label ?: code
                        // The click lambda is keyed on both the model instance and the code, so
                        // each chip gets its own ActionLambda(20, preferences, code).
                        val inputsChanged = composer.h(preferences) or composer.f(code)
                        var onClick = composer.P()
                        if (inputsChanged || onClick === empty) {
                            onClick = ActionLambda(20, preferences, code)
                            composer.l0(onClick)
                        }
                        OptionChips.chip(code, selected, text, onClick as () -> Unit, composer, 0)
                    }
                } else {
                    composer.V()
                }
                Unit
            }
            11 -> {
                // Case 11 passes the position c of the second argument, together with t0.x_2.d, to
                // state.j.a; the first and third arguments are ignored.
                val state = captured as x0_2
                val change = second as e2.w_2
                val position = change.c
                state.j.a(position, t0.x_2.d)
                Unit
            }
            12 -> {
                // Case 12 forwards a Throwable to the captured callback; a first argument that is
                // not a Throwable fails the cast.
                val callback = captured as CallbackLambda
                callback.invoke(first as Throwable)
                Unit
            }
            13 -> {
                // Case 13 picks the watched-empty text only for WatchFilter.WATCHED; every other
                // filter gets the unwatched-empty text. Padding is 120 at the start and 32 at the
                // top.
                val watchList = captured as WatchListState
                val composer = second as e0_2
                val changed = third as Int
                if (composer.S(changed and 1, (changed and 0x11) != 16)) {
                    val message = TextResources.string(
                        if (watchList.filter == WatchFilter.WATCHED) R.string.b_watched_empty
                        else R.string.b_unwatched_empty,
                        composer
                    )
                    val style = TextResources.style(28, null, 0L, 39, composer, 3078, 6)
                    val start = Dimens.scaled(120.0f, composer)
                    val top = Dimens.scaled(32, composer)
                    Labels.text(
                        message, style, b0.b_2.t(k1.l_2.b, start, top, 0.0f, 0.0f, 12), 0L, 0, 0, composer, 0, 56
                    )
                } else {
                    composer.V()
                }
                Unit
            }
            14 -> {
                // Case 14 draws the loading text in the captured palette's subtle colour, padded
                // 120 at the start and 18 at the top.
                val palette = captured as Palette
                val composer = second as e0_2
                val changed = third as Int
                if (composer.S(changed and 1, (changed and 0x11) != 16)) {
                    val message = TextResources.string(R.string.b_discover_loading, composer)
                    val style = TextResources.style(24, null, palette.subtle, 30, composer, 3078, 2)
                    val start = Dimens.scaled(120.0f, composer)
                    val top = Dimens.scaled(18, composer)
                    Labels.text(
                        message, style, b0.b_2.t(k1.l_2.b, start, top, 0.0f, 0.0f, 12), 0L, 0, 0, composer, 0, 56
                    )
                } else {
                    composer.V()
                }
                Unit
            }
            else -> {
                // Every index other than 0 to 14 lands here. The state is cast to HomeUiState, and
                // only a FailedState supplies an error message.
                val home = captured as HomeViewModel
                val composer = second as e0_2
                val changed = third as Int
                if (composer.S(changed and 1, (changed and 0x11) != 16)) {
                    val value = (home.state as u0.d1_2).value as HomeUiState
                    val failed = value as? FailedState
                    val error = failed?.message
                    var message: String?
                    if (error == null) {
                        composer.a0(929652613)
                        composer.p(false)
                        message = null
                    } else {
                        composer.a0(929652614)
                        message = MessageTexts.resolve(error, composer)
                        composer.p(false)
                    }
                    if (message == null) {
                        composer.a0(-2048220558)
                        message = TextResources.string(R.string.b_home_empty, composer)
                    } else {
                        composer.a0(-2048221550)
                    }
                    composer.p(false)
                    // Retry is only offered when loading failed
                    if (failed != null) {
                        composer.a0(929730889)
                        val homeChanged = composer.h(home)
                        var retry = composer.P()
                        // The retry lambda, ScreenLambda(19, home), is keyed on the view model
                        // instance.
                        if (homeChanged || retry === empty) {
                            retry = ScreenLambda(19, home)
                            composer.l0(retry)
                        }
                        onRetry = retry as () -> Unit
                    } else {
                        composer.a0(929749488)
                    }
                    composer.p(false)
                    // For states that are not failed, onRetry reaches EmptyStates.message as null.
                    EmptyStates.message(message, onRetry, composer, 0)
                } else {
                    composer.V()
                }
                Unit
            }
        }
    }
}
