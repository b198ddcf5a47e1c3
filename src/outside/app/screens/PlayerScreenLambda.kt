/*
 * Renders several UI pieces through one three-argument function object: the integer id picks which
 * body runs, and the four captured values are cast to the types that body expects. Id 0 lays out a
 * library filter panel, with a header showing the title and item count, one chip per FilterField
 * and, while a field is open, a picker built from FilterOptions. Id 1 computes and returns a
 * modifier that gets a handler attached only when several conditions hold. Id 2 lays out the
 * player control bar. Any other id, including 3 from the secondary constructor, checks a label and
 * then delegates to w.b_2.a.c. Event actions are stored with composer.l0 and reused until an input
 * reports a change.
 */
package app.screens

import app.browse.FilterFieldAction
import app.icons.IconCatalog
import app.library.FilterField
import app.library.FilterLabels
import app.library.FilterOptions
import app.library.LibraryFilter
import app.library.LibraryFilterState
import app.theme.Dimens
import app.theme.Palette
import app.ui.PlayerButtons
import app.ui.PlayerHostAction
import app.ui.PlayerUiAction
import b0.p1_2
import ui.focus.w_2
import tv.dorvonor.core.play.PlayerHost
import tv.dorvonor.core.play.PlayerPhase
import tv.dorvonor.core.play.PlayerUi
import tv.dorvonor.tv.R

/**
 * Holds four untyped captured values plus the branch id. Nothing is checked at construction, so a
 * value of the wrong type for the chosen id fails only later, with a ClassCastException inside
 * invoke.
 */
class PlayerScreenLambda(
    @JvmField val captured1: Any?,
    @JvmField val captured2: Any?,
    @JvmField val captured3: Any?,
    @JvmField val captured4: Any?,
    @JvmField val id: Int,
) : kotlin.jvm.functions.Function3<Any?, Any?, Any?, Any?> {
    /**
     * Fixes id to 3, which no when branch names, so instances made here always run the else
     * branch. The parameter types match the casts made there: captured1 is the two-argument label
     * function, captured3 the content and captured4 the click callback.
     */
    constructor(
        captured1: kotlin.jvm.functions.Function2<*, *, *>,
        captured2: w.d_2,
        captured3: kotlin.jvm.functions.Function3<*, *, *, *>,
        captured4: kotlin.jvm.functions.Function0<*>,
    ) : this(captured1, captured2, captured3, captured4, 3)

    /**
     * In every branch p2 is the composer and p3 an Int of change bits, while p1 is a scope or a
     * modifier. Branches 0 and 2 and the else branch return Unit; branch 1 returns a k1.o_2
     * modifier.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (id) {
        0 -> {
            val empty = u0.j_2.a
            val modifier: k1.o_2 = k1.l_2.b
            val state = captured1 as LibraryFilterState
            val selectedField = state.selectedField
            val filter = state.filter
            val labels = captured2 as FilterLabels
            val focusRequesters = captured3 as Map<FilterField, w_2>
            val typeFocus = captured4 as w_2
            p1 as e0.j_2
            val composer = p2 as u0.e0_2
            val changed = p3 as Int
            val titleSize = 40
            // Bits 0x11 of changed are compared with 16. For changed = 16 the masked value is 16,
            // so hasChanges is false; for 17 or 0 it is true. That result and bit 1 go to
            // composer.S, and when S returns false the whole panel is skipped and composer.V()
            // runs instead.
            val hasChanges = (changed and 0x11) != 16
            if (composer.S(changed and 1, hasChanges)) {
                // Outer column node
                val columnPolicy = b0.u_2.a(b0.h_2.b, k1.b_2.u, composer, 0)
                val columnHash = java.lang.Long.hashCode(composer.T)
                val columnLocals = composer.l()
                val columnModifier = k1.a_2.c(modifier, composer)
                val constructor = k2.g_2.b
                composer.e0()
                if (composer.S) {
                    composer.k(constructor)
                } else {
                    composer.o0()
                }
                val setMeasurePolicy = k2.g_2.f
                u0.p_2.C(columnPolicy, setMeasurePolicy, composer)
                val setLocals = k2.g_2.e
                u0.p_2.C(columnLocals, setLocals, composer)
                val setHash = k2.g_2.g
                u0.p_2.C(columnHash, setHash, composer)
                val setCompositeHash = k2.g_2.h
                u0.p_2.y(composer, setCompositeHash)
                val setModifier = k2.g_2.d
                u0.p_2.C(columnModifier, setModifier, composer)

                // Header row: title and item count
                val centerVertically = k1.b_2.t
                // Header children are spaced by Dimens.scaled(14) and centred vertically with
                // k1.b_2.t.
                val headerPolicy = b0.j1_2.a(b0.h_2.h(Dimens.scaled(14, composer)), centerVertically, composer, 48)
                val headerHash = java.lang.Long.hashCode(composer.T)
                val headerLocals = composer.l()
                val headerModifier = k1.a_2.c(modifier, composer)
                composer.e0()
                if (composer.S) {
                    composer.k(constructor)
                } else {
                    composer.o0()
                }
                u0.p_2.C(headerPolicy, setMeasurePolicy, composer)
                u0.p_2.C(headerLocals, setLocals, composer)
                s.u0_2.q(headerHash, composer, setHash, composer, setCompositeHash)
                u0.p_2.C(headerModifier, setModifier, composer)
                val title = q4.g_2.l0(R.string.dorvonor_ui_library_title, composer)
                val titleStyle = q4.g_2.v0(titleSize, z2.s_2.p, 0L, 48, composer, 3126, 4)
                // The title's semantics object b0.z1_2(8) is created only when P() returns the
                // empty marker. It is then stored with l0, so later passes take the stored object
                // instead of building a new one.
                var titleSemantics = composer.P()
                if (titleSemantics === empty) {
                    titleSemantics = b0.z1_2(8)
                    composer.l0(titleSemantics)
                }
                u6.f_2.m(title, titleStyle, s2.p_2.a(modifier, titleSemantics as (Any?) -> Unit), 0L, 0, 0, composer, 0, 56)
                // The count text appears only for a non-empty list; for example, 12 items prints
                // "12" in Palette.accent. Both paths end with the composer.p(false) below, so each
                // a0 call has a matching close.
                if (!state.items.isEmpty()) {
                    composer.a0(-1720974145)
                    u6.f_2.m(state.items.size.toString(),
                            q4.g_2.v0(20, z2.s_2.n, Palette.accent, titleSize, composer, 3126, 0), null, 0L, 0, 0, composer, 0,
                            60)
                } else {
                    composer.a0(-1810516944)
                }
                composer.p(false)
                composer.p(true)
                // Leaves a gap of Dimens.scaled(28) between the header row and the chips row.
                b0.b_2.d(p1_2.d(modifier, Dimens.scaled(28, composer)), composer)

                // Row with one chip per filter field
                val chipsRowModifier = v.n_2.l(modifier)
                val chipsPolicy = b0.j1_2.a(b0.h_2.h(Dimens.scaled(16, composer)), k1.b_2.r, composer, 0)
                val chipsHash = java.lang.Long.hashCode(composer.T)
                val chipsLocals = composer.l()
                val chipsModifier = k1.a_2.c(chipsRowModifier, composer)
                composer.e0()
                if (composer.S) {
                    composer.k(constructor)
                } else {
                    composer.o0()
                }
                u0.p_2.C(chipsPolicy, setMeasurePolicy, composer)
                u0.p_2.C(chipsLocals, setLocals, composer)
                s.u0_2.q(chipsHash, composer, setHash, composer, setCompositeHash)
                u0.p_2.C(chipsModifier, setModifier, composer)
                composer.a0(-768224599)
                // One chip is emitted per FilterField entry, in declaration order. Each chip lives
                // in its own box node, which is closed by the p(true) at the end of the loop body.
                for (field in FilterField.entries) {
                    val fieldLabel = LibraryFilterUi.fieldLabel(field, composer)
                    val boxPolicy = b0.p_2.d(k1.b_2.i, false)
                    val boxHash = java.lang.Long.hashCode(composer.T)
                    val boxLocals = composer.l()
                    val boxModifier = k1.a_2.c(modifier, composer)
                    val boxConstructor = k2.g_2.b
                    composer.e0()
                    if (composer.S) {
                        composer.k(boxConstructor)
                    } else {
                        composer.o0()
                    }
                    u0.p_2.C(boxPolicy, k2.g_2.f, composer)
                    u0.p_2.C(boxLocals, k2.g_2.e, composer)
                    u0.p_2.C(boxHash, k2.g_2.g, composer)
                    u0.p_2.y(composer, k2.g_2.h)
                    u0.p_2.C(boxModifier, k2.g_2.d, composer)
                    val items = state.items
                    val currentFilter = filter.value as LibraryFilter
                    // The chip text is the label of the option whose id equals the filter's
                    // current selection for this field. When no option matches, including when the
                    // options list is empty, labels.anyLabel is shown instead.
                    val selectedOption = FilterOptions.optionsFor(field, items, labels)
                            .firstOrNull { it.id == currentFilter.selectionFor(field) }
                    val optionLabel = selectedOption?.label ?: labels.anyLabel
                    // Drop a trailing count such as " (12)" from the option label
                    val cleanLabel = Regex("\\s+\\(\\d+\\)$").replace(optionLabel, "")
                    val isSelected = selectedField.value as FilterField? == field
                    // TYPE always uses the separately captured typeFocus. Every other field must
                    // be a key in focusRequesters, since Map.getValue throws
                    // NoSuchElementException for a missing key.
                    val focusRequester = if (field == FilterField.TYPE) typeFocus else focusRequesters.getValue(field)
                    // The tag is the lower-cased enum name, so FilterField.TYPE yields the string
                    // "d-picker:type".
                    val tag = field.name.lowercase()
                    val chipModifier = l2.l0_2.v(modifier, "d-picker:$tag")
                    // The click action is built the first time, and again whenever the state or
                    // the field ordinal reports a change. FilterFieldAction receives 1, the state
                    // and the field.
                    val chipChanged = composer.h(state) or composer.d(field.ordinal)
                    var onChipClick = composer.P()
                    if (chipChanged || onChipClick === empty) {
                        onChipClick = FilterFieldAction(1, state, field)
                        composer.l0(onChipClick)
                    }
                    LibraryFilterUi.filterChip(fieldLabel, cleanLabel, isSelected, focusRequester, chipModifier,
                            onChipClick as () -> Unit, composer, 0)
                    composer.p(true)
                }
                composer.p(false)
                composer.p(true)

                // Picker for the field that is currently open
                val openField = selectedField.value as FilterField?
                if (openField != null) {
                    composer.a0(-2042072676)
                    val pickerTitle = LibraryFilterUi.fieldLabel(openField, composer)
                    val options = FilterOptions.optionsFor(openField, state.items, labels)
                    val selectedId = (filter.value as LibraryFilter).selectionFor(openField)
                    val stateChanged = composer.h(state)
                    var onDismiss = composer.P()
                    // onDismiss depends only on state, so it is rebuilt when state changes.
                    // onSelect below also depends on the open field and the focus map, because
                    // FilterSelectAction receives typeFocus and focusRequesters along with them.
                    if (stateChanged || onDismiss === empty) {
                        onDismiss = FilterStateAction(state, 0)
                        composer.l0(onDismiss)
                    }
                    val pickerChanged = composer.h(state) or composer.d(openField.ordinal) or composer.h(focusRequesters)
                    var onSelect = composer.P()
                    if (pickerChanged || onSelect === empty) {
                        val selectAction = FilterSelectAction(state, openField, typeFocus, focusRequesters, 0)
                        composer.l0(selectAction)
                        onSelect = selectAction
                    }
                    LibraryFilterUi.filterPicker(pickerTitle, options, selectedId, onDismiss as () -> Unit,
                            onSelect as (Any?) -> Unit, composer, 0)
                    composer.p(false)
                } else {
                    composer.a0(1120569772)
                    composer.p(false)
                }
                // A Dimens.scaled(24) spacer follows the picker or the empty group. The p(true)
                // after it closes the outer column opened at the top.
                b0.b_2.d(p1_2.d(modifier, Dimens.scaled(24, composer)), composer)
                composer.p(true)
            } else {
                composer.V()
            }
            Unit
        }
        1 -> {
            val empty = u0.j_2.a
            var modifier: k1.o_2 = k1.l_2.b
            val source = captured1 as r1.p_2
            val fieldState = captured2 as i0.u0_2
            val textValue = captured3 as a3.d0_2
            val selection = textValue.b
            val mapping = captured4 as a3.v_2
            val baseModifier = p1 as k1.o_2
            val composer = p2 as u0.e0_2
            p3 as Int
            composer.a0(-84507373)
            // The tracker is built from the Boolean read through composer.j(l2.p1_2.x). It is
            // rebuilt whenever that Boolean changes, so branch 1 keeps one tracker per flag value.
            val localFlag = composer.j(l2.p1_2.x) as Boolean
            val flagChanged = composer.g(localFlag)
            var trackerHolder = composer.P()
            if (flagChanged || trackerHolder === empty) {
                trackerHolder = r0.g_2(localFlag)
                composer.l0(trackerHolder)
            }
            val tracker = trackerHolder as r0.g_2
            // isOtherSource is false only when source is an r1.p0_2 whose a equals 16L. Any other
            // source type, or any other value of a, keeps it true.
            val isOtherSource = !(source is r1.p0_2 && source.a == 16L)
            // Attach the handler only when enabled, the field allows it and the selection is collapsed
            if ((composer.j(l2.p1_2.u) as l2.c2_2).a.value as Boolean && fieldState.b() && v2.l0_2.c(selection)
                    && isOtherSource) {
                composer.a0(-707487962)
                val text = textValue.a
                val range = v2.l0_2(selection)
                val trackerChanged = composer.h(tracker)
                var effect = composer.P()
                if (trackerChanged || effect === empty) {
                    // The effect d0.a0_2 wraps the tracker and is rebuilt only when the tracker
                    // changes. u0.p_2.g receives it together with the text and the selection
                    // range.
                    effect = d0.a0_2(tracker, null, 4)
                    composer.l0(effect)
                }
                u0.p_2.g(text, range, effect as (Any?, Any?) -> Any?, composer)
                // The handler captures five inputs, and a change reported for any of them rebuilds
                // d.c_2 with id 1. textValue and source are checked through f, while the other
                // three go through h.
                val handlerChanged = composer.h(tracker) or composer.h(mapping) or composer.f(textValue) or
                        composer.h(fieldState) or composer.f(source)
                var handler = composer.P()
                if (handlerChanged || handler === empty) {
                    val handlerAction = d.c_2(tracker, mapping, textValue, fieldState, source, 1)
                    composer.l0(handlerAction)
                    handler = handlerAction
                }
                // Only this path wraps baseModifier, and the wrapped value is what invoke returns
                // for id 1.
                modifier = o1.g_2.f(baseModifier, handler as (Any?) -> Any?)
                composer.p(false)
            } else {
                composer.a0(-705473241)
                composer.p(false)
            }
            // This p(false) closes the group opened by a0 at the top of the branch, which runs
            // whatever change bits p3 carries.
            composer.p(false)
            modifier
        }
        2 -> {
            val empty = u0.j_2.a
            val modifier: k1.o_2 = k1.l_2.b
            val ui = captured1 as PlayerUi
            val host = captured2 as PlayerHost
            val panelState = captured3 as u0.a1_2
            val openPanel = captured4 as (Any?) -> Unit
            p1 as b0.p0_2
            val composer = p2 as u0.e0_2
            val changed = p3 as Int
            val hasChanges = (changed and 0x11) != 16
            if (composer.S(changed and 1, hasChanges)) {
                val playing = PlayerPhase.PLAYING
                // Pause is shown only while ui.phase is PLAYING; every other phase shows play, and
                // the label follows the same test. PlayerHostAction with id 0 receives both host
                // and panelState.
                val playIcon = if (ui.phase == playing) IconCatalog.pause else IconCatalog.play
                val playLabel = q4.g_2.l0(if (ui.phase == playing) R.string.f_pause else R.string.f_play, composer)
                val playChanged = composer.h(host)
                var onPlay = composer.P()
                if (playChanged || onPlay === empty) {
                    onPlay = PlayerHostAction(host, panelState, 0)
                    composer.l0(onPlay)
                }
                PlayerButtons.iconButton(playIcon, playLabel, true, null, onPlay as () -> Unit, composer, 0, 8)

                // Seek and mute group
                val groupColor = Palette.panel
                val groupShape = h0.e_2.a
                // Both button groups share Palette.panel, the h0.e_2.a shape, the arrangement and
                // the alignment. The setter references taken in this block are reused when the
                // second group opens.
                val seekGroupModifier = v.n_2.f(modifier, groupColor, groupShape)
                val rowArrangement = b0.h_2.a
                val rowAlignment = k1.b_2.r
                val seekPolicy = b0.j1_2.a(rowArrangement, rowAlignment, composer, 0)
                val seekHash = java.lang.Long.hashCode(composer.T)
                val seekLocals = composer.l()
                val seekModifier = k1.a_2.c(seekGroupModifier, composer)
                val constructor = k2.g_2.b
                composer.e0()
                if (composer.S) {
                    composer.k(constructor)
                } else {
                    composer.o0()
                }
                val setMeasurePolicy = k2.g_2.f
                u0.p_2.C(seekPolicy, setMeasurePolicy, composer)
                val setLocals = k2.g_2.e
                u0.p_2.C(seekLocals, setLocals, composer)
                val setHash = k2.g_2.g
                u0.p_2.C(seekHash, setHash, composer)
                val setCompositeHash = k2.g_2.h
                u0.p_2.y(composer, setCompositeHash)
                val setModifier = k2.g_2.d
                u0.p_2.C(seekModifier, setModifier, composer)
                val backIcon = IconCatalog.back10
                val backLabel = q4.g_2.l0(R.string.f_back_ten, composer)
                val backChanged = composer.h(host)
                var onBack = composer.P()
                if (backChanged || onBack === empty) {
                    // Back and forward use PlayerHostAction ids 1 and 2 on the same host and
                    // panelState. Each is rebuilt only when host reports a change.
                    onBack = PlayerHostAction(host, panelState, 1)
                    composer.l0(onBack)
                }
                PlayerButtons.iconButton(backIcon, backLabel, true, null, onBack as () -> Unit, composer, 6, 8)
                val forwardIcon = IconCatalog.forward10
                val forwardLabel = q4.g_2.l0(R.string.f_forward_ten, composer)
                val forwardChanged = composer.h(host)
                var onForward = composer.P()
                if (forwardChanged || onForward === empty) {
                    onForward = PlayerHostAction(host, panelState, 2)
                    composer.l0(onForward)
                }
                PlayerButtons.iconButton(forwardIcon, forwardLabel, true, null, onForward as () -> Unit, composer, 6, 8)
                val volumeIcon = IconCatalog.volume
                // The label flips with ui.muted while the icon stays IconCatalog.volume. The
                // action depends on both host and ui, so a new ui object rebuilds it.
                val muteLabel = q4.g_2.l0(if (ui.muted) R.string.f_unmute else R.string.f_mute, composer)
                val muteChanged = composer.h(host) or composer.h(ui)
                var onMute = composer.P()
                if (muteChanged || onMute === empty) {
                    onMute = PlayerUiAction(host, ui, 0)
                    composer.l0(onMute)
                }
                PlayerButtons.iconButton(volumeIcon, muteLabel, true, null, onMute as () -> Unit, composer, 6, 8)
                composer.p(true)

                // Group with the remaining actions
                val actionsGroupModifier = v.n_2.f(modifier, groupColor, groupShape)
                val actionsPolicy = b0.j1_2.a(rowArrangement, rowAlignment, composer, 0)
                val actionsHash = java.lang.Long.hashCode(composer.T)
                val actionsLocals = composer.l()
                val actionsModifier = k1.a_2.c(actionsGroupModifier, composer)
                composer.e0()
                if (composer.S) {
                    composer.k(constructor)
                } else {
                    composer.o0()
                }
                u0.p_2.C(actionsPolicy, setMeasurePolicy, composer)
                u0.p_2.C(actionsLocals, setLocals, composer)
                s.u0_2.q(actionsHash, composer, setHash, composer, setCompositeHash)
                u0.p_2.C(actionsModifier, setModifier, composer)
                // Each optional button below sits in its own a0 group. That group is closed by the
                // following p(false) whether or not the button was emitted.
                if (!ui.episodes.isEmpty()) {
                    composer.a0(-1079990643)
                    val episodesIcon = IconCatalog.episodes
                    val episodesLabel = q4.g_2.l0(R.string.f_episodes, composer)
                    // The panel actions use OpenPanelAction ids 1 to 5 and are created only when
                    // P() returns the empty marker. Unlike the host actions, no input is compared,
                    // so a later openPanel value does not replace them.
                    var onEpisodes = composer.P()
                    if (onEpisodes === empty) {
                        onEpisodes = OpenPanelAction(openPanel, 1)
                        composer.l0(onEpisodes)
                    }
                    PlayerButtons.iconButton(episodesIcon, episodesLabel, true, null, onEpisodes as () -> Unit, composer,
                            24582, 8)
                } else {
                    composer.a0(880123576)
                }
                composer.p(false)
                // The next button appears only when ui.hasNext is true and ui.upNext is null. Its
                // action is the bound reference host::playNext, rebuilt when host changes.
                if (ui.hasNext && ui.upNext == null) {
                    composer.a0(-1079985363)
                    val nextIcon = IconCatalog.next
                    val nextLabel = q4.g_2.l0(R.string.f_next, composer)
                    val nextChanged = composer.h(host)
                    var onNext = composer.P()
                    if (nextChanged || onNext === empty) {
                        val playNextReference = host::playNext
                        composer.l0(playNextReference)
                        onNext = playNextReference
                    }
                    PlayerButtons.iconButton(nextIcon, nextLabel, true, null, onNext as () -> Unit, composer, 6, 8)
                } else {
                    composer.a0(880287256)
                }
                composer.p(false)
                if (!ui.qualities.isEmpty()) {
                    composer.a0(-1079980217)
                    // With qualityAuto set, the button text is the f_auto string; otherwise it is
                    // ui.tier, which the String? type allows to be null.
                    val qualityValue: String?
                    if (ui.qualityAuto) {
                        composer.a0(-1079979287)
                        qualityValue = q4.g_2.l0(R.string.f_auto, composer)
                        composer.p(false)
                    } else {
                        composer.a0(-1079978034)
                        composer.p(false)
                        qualityValue = ui.tier
                    }
                    val qualityLabel = q4.g_2.l0(R.string.f_quality, composer)
                    var onQuality = composer.P()
                    if (onQuality === empty) {
                        onQuality = OpenPanelAction(openPanel, 2)
                        composer.l0(onQuality)
                    }
                    PlayerButtons.valueButton(qualityValue, true, null, false, false, qualityLabel,
                            onQuality as () -> Unit, composer, 1572864, 28)
                } else {
                    composer.a0(880502520)
                }
                composer.p(false)
                // Inside a room, this slot shows the member count as text (roomMembers 3 gives
                // "3") and calls host::watchTogether. Outside a room, the same slot shows a
                // details button that opens panel 3.
                if (ui.inRoom) {
                    composer.a0(-1079973817)
                    val members = ui.roomMembers.toString()
                    val togetherLabel = q4.g_2.l0(R.string.f_together, composer)
                    val togetherChanged = composer.h(host)
                    var onTogether = composer.P()
                    if (togetherChanged || onTogether === empty) {
                        val watchTogetherReference = host::watchTogether
                        composer.l0(watchTogetherReference)
                        onTogether = watchTogetherReference
                    }
                    PlayerButtons.valueButton(members, true, null, false, false, togetherLabel,
                            onTogether as () -> Unit, composer, 0, 28)
                    composer.p(false)
                } else {
                    composer.a0(-1079968761)
                    val detailsIcon = IconCatalog.info
                    val detailsLabel = q4.g_2.l0(R.string.f_details, composer)
                    var onDetails = composer.P()
                    if (onDetails === empty) {
                        onDetails = OpenPanelAction(openPanel, 3)
                        composer.l0(onDetails)
                    }
                    PlayerButtons.iconButton(detailsIcon, detailsLabel, true, null, onDetails as () -> Unit, composer,
                            24582, 8)
                    composer.p(false)
                }
                val audioLabel = q4.g_2.l0(R.string.f_audio, composer)
                var onAudio = composer.P()
                if (onAudio === empty) {
                    onAudio = OpenPanelAction(openPanel, 4)
                    composer.l0(onAudio)
                }
                // Audio reuses the volume icon from the mute button and opens panel 4, and
                // subtitles open panel 5. Unlike the conditional buttons above, these two are
                // emitted on every pass.
                PlayerButtons.iconButton(volumeIcon, audioLabel, true, null, onAudio as () -> Unit, composer, 24582, 8)
                val subtitlesIcon = IconCatalog.subtitles
                val subtitlesLabel = q4.g_2.l0(R.string.f_subtitles, composer)
                var onSubtitles = composer.P()
                if (onSubtitles === empty) {
                    onSubtitles = OpenPanelAction(openPanel, 5)
                    composer.l0(onSubtitles)
                }
                PlayerButtons.iconButton(subtitlesIcon, subtitlesLabel, true, null, onSubtitles as () -> Unit, composer,
                        24582, 8)
                ui.canPip
                composer.a0(881189976)
                composer.p(false)
                composer.a0(881385400)
                composer.p(false)
                composer.p(true)
            } else {
                composer.V()
            }
            Unit
        }
        else -> {
            val labelContent = captured1 as (Any?, Any?) -> Any?
            val content = captured3 as (Any?, Any?, Any?) -> Any?
            val onClick = captured4 as () -> Any?
            val scope = p1 as w.c_2
            val composer = p2 as u0.e0_2
            var changed = p3 as Int
            // When neither bit 2 nor bit 4 is set yet, one is added from composer.f(scope): 4 if
            // it returns true, else 2. For p3 = 0 and a true result, changed becomes 4; 4 and 0x13
            // is 0, which differs from 18, so the content runs.
            if ((changed and 6) == 0) {
                changed = changed or (if (composer.f(scope)) 4 else 2)
            }
            if (composer.S(changed and 1, (changed and 0x13) != 18)) {
                // The label comes from calling the captured two-argument function with the
                // composer and 0. A blank result, whether empty or all spaces, is reported to
                // a0.b_2.c with the message before the call below runs.
                val label = labelContent(composer, 0) as String
                if (label.isBlank()) {
                    a0.b_2.c("Label must not be blank")
                }
                captured2 as w.d_2
                // Only the scope bits are forwarded: changed is shifted left by 9 and masked with
                // 0x1c00, so changed = 4 becomes 2048 (0x800).
                w.b_2.a.c(label, true, scope, content, onClick, composer, changed shl 9 and 0x1c00)
            } else {
                composer.V()
            }
            Unit
        }
    }
}
