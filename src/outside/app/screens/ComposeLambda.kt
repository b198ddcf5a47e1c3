/*
 * Packs six different composable bodies into one two-argument function object. Each secondary
 * constructor stores up to five captured values and a fixed tag. invoke casts its arguments to a
 * Composer and a changed-flags Int, then switches on the tag to cast the captures back and run the
 * matching body. Four tags hand straight off to screen functions in other objects. Tag 1 emits a
 * box layout node whose position is reported to a remembered callback, and tag 4 builds the
 * pairing panel with a QR code, a countdown and two buttons. The captures are vals, so one
 * instance always renders the same inputs.
 */
package app.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import app.account.Approved
import app.account.CodeReady
import app.account.Expired
import app.account.IdlePairingState
import app.account.PairingState
import app.account.Unavailable
import app.actions.StateActionLambda
import app.actions.StateUpdateLambda
import app.animation.AnimateKt
import app.animation.AnimatedRowScope
import app.animation.AnimatedRowSpec
import app.animation.AnimatedRowState
import app.common.StringResources
import app.entry.ProfileScreens
import app.player.AccountViewModel
import app.player.SessionAction
import app.profiles.ProfileEntry
import app.qr.QrCodeView
import app.ui.helpers.TextKt
import app.ui.AppColorsLocal
import app.ui.BrandColors
import app.ui.DimensionResources
import app.ui2.BrowseScreensKt

import tv.dorvonor.tv.R

/**
 * The primary constructor is private, so the tag can only come from the six secondary constructors
 * below, each of which fixes one of the values 0 to 5.
 */
class ComposeLambda private constructor(
    val tag: Int,
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val captured4: Any?,
    val captured5: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * Tag 0 stores its five captures in parameter order; the trailing Int is not stored anywhere.
     */
    constructor(captured1: String, captured2: List<*>, captured3: String, captured4: () -> Unit, captured5: (Any?) -> Unit, unused: Int) : this(
        0, captured1, captured2, captured3, captured4, captured5,
    )

    /**
     * Tag 5: the List comes first in the parameter list but is still stored in captured2, and the
     * FocusRequester lands in captured3; the else branch of invoke reads them back from those
     * slots.
     */
    constructor(captured2: List<*>, captured1: String, captured3: FocusRequester, captured4: () -> Unit, captured5: (Any?) -> Unit, unused: Int) : this(
        5, captured1, captured2, captured3, captured4, captured5,
    )

    /**
     * Tag 1: arguments are routed by name, so content goes to captured2, the state to captured3,
     * the click action to captured4 and the container lambda to captured5, matching the casts in
     * branch 1.
     */
    constructor(
        captured1: Modifier,
        captured3: MutableState<*>,
        captured2: (Composer, Int) -> Unit,
        captured5: (() -> Unit, Composer, Int) -> Unit,
        captured4: () -> Unit,
    ) : this(
        1, captured1, captured2, captured3, captured4, captured5,
    )

    /**
     * Tag 3: the two single-argument callbacks are stored swapped relative to their parameter
     * order, and branch 3 passes captured5 to profileManager before captured3.
     */
    constructor(captured1: ProfileEntry, captured2: List<*>, captured5: (Any?) -> Unit, captured3: (Any?) -> Unit, captured4: () -> Unit, unused: Int) : this(
        3, captured1, captured2, captured3, captured4, captured5,
    )

    /**
     * Tag 4 stores the pairing panel's inputs: the refresh button's FocusRequester, the view model
     * used by the password button, the pairing-state holder, the millisecond clock and the state
     * handed to the refresh action.
     */
    constructor(
        captured1: FocusRequester,
        captured3: AccountViewModel,
        captured2: MutableState<*>,
        captured4: MutableLongState,
        captured5: MutableState<*>,
    ) : this(
        4, captured1, captured2, captured3, captured4, captured5,
    )

    /**
     * Tag 2: both Float? values may be null and are handed through unchanged to animateRow.
     */
    constructor(captured1: AnimatedRowState, captured3: AnimatedRowScope, captured2: Float?, captured4: Float?, captured5: AnimatedRowSpec, unused: Int) : this(
        2, captured1, captured2, captured3, captured4, captured5,
    )

    /**
     * Both arguments are cast without checks, so a non-Composer first argument or a non-Int second
     * argument throws ClassCastException. Every branch returns Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val changed = p2 as Int
        when (tag) {
            0 -> {
                val title = captured1 as String
                val items = captured2 as List<*>
                val subtitle = captured3 as String
                val onClick = captured4 as () -> Unit
                val onChange = captured5 as (Any?) -> Unit
                // Forwards updateChangedFlags(1) rather than the incoming changed value, so the
                // callee gets the same flag set whatever the caller passed.
                SocialScreens.FilterChipList(title, items, subtitle, onClick, onChange, composer, updateChangedFlags(1))
                return Unit
            }
            1 -> {
                val modifier = captured1 as Modifier
                val state = captured3 as MutableState<*>
                val content = captured2 as (Composer, Int) -> Unit
                val container = captured5 as (() -> Unit, Composer, Int) -> Unit
                val onClick = captured4 as () -> Unit
                // Branches 1 and 4 run their body only when shouldExecute agrees. With changed = 2
                // the mask gives 2, so the first argument is false; changed = 3 gives 3 and asks
                // for execution. On a skip, skipToGroupEnd keeps what was emitted last time.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The callback is remembered only while the slot is still empty, so it is
                    // built once from the state captured at first composition and then reused as
                    // is.
                    var positionCallback = composer.rememberedValue()
                    if (positionCallback === Composer.Empty) {
                        positionCallback = StateUpdateLambda(state, 21)
                        composer.updateRememberedValue(positionCallback)
                    }
                    // onGloballyPositioned hands the remembered callback the node's layout
                    // coordinates after it is placed.
                    val tracked = modifier.onGloballyPositioned(positionCallback as (LayoutCoordinates) -> Unit)
                    // TopStart places each child at the top-left corner, and true propagates the
                    // box's minimum constraints to its children.
                    val policy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                    // The key hash, local map and materialized modifier are read before
                    // startReusableNode and applied to the node afterwards.
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalMap
                    val mods = composer.materialize(tracked)
                    // Node emission follows a fixed order: start the reusable node, create it on
                    // first insertion or reuse the existing one, set policy, locals, key hash and
                    // modifier, emit the children, then endNode. Anything emitted before endNode
                    // becomes a child of this box.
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
                    // content is composed first and the container second, so the container is the
                    // later child of the box; it receives onClick with flag value 6.
                    content(composer, 0)
                    container(onClick, composer, 6)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val a = captured1 as AnimatedRowState
                val b = captured3 as AnimatedRowScope
                val c = captured2 as Float?
                val spec = captured4 as Float?
                val menu = captured5 as AnimatedRowSpec
                // Delegates to animateRow with the captures in slot order 1, 3, 2, 4, 5.
                AnimateKt.animateRow(a, b, c, spec, menu, composer, updateChangedFlags(1))
                return Unit
            }
            3 -> {
                val a = captured1 as ProfileEntry
                val b = captured2 as List<*>
                val c = captured5 as (Any?) -> Unit
                val d = captured3 as (Any?) -> Unit
                val e = captured4 as () -> Unit
                // Delegates to profileManager, passing captured5 before captured3.
                ProfileScreens.profileManager(a, b, c, d, e, composer, updateChangedFlags(1))
                return Unit
            }
            4 -> {
                val focusRequester = captured1 as FocusRequester
                val account = captured3 as AccountViewModel
                val pairingState = captured2 as MutableState<*>
                val clock = captured4 as MutableLongState
                val refreshState = captured5 as MutableState<*>
                val shouldRun = (changed and 3) != 2
                val first = changed and 1
                if (composer.shouldExecute(shouldRun, first)) {
                    // The column fills the full width and carries a test tag so UI tests can find
                    // the panel. Its children are spaced by the scaled value of 20 and centred
                    // horizontally.
                    val column = Modifier.fillMaxWidth(1.0f).testTag("a-pair")
                    val columnPolicy = columnMeasurePolicy(
                        Arrangement.spacedBy(DimensionResources.scaled(20, composer)),
                        Alignment.CenterHorizontally,
                        composer,
                        48,
                    )
                    val hash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalMap
                    val mods = composer.materialize(column)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(hash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).init(ComposeUiNode.ApplyOnDeferredCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(mods, ComposeUiNode.SetModifier)
                    // The cast assumes the holder contains a PairingState, so a null or any other
                    // value throws. Each state gets its own replace group key, so switching states
                    // replaces the previous content instead of reusing its slots.
                    val value = pairingState.value as PairingState
                    if (value is CodeReady) {
                        composer.startReplaceGroup(1034428652)
                        QrCodeView.render(value.qrContent, DimensionResources.scaled(360, composer), null, composer, 0)
                        val manualText = StringResources.format(
                            R.string.pkga_qr_manual,
                            arrayOf(value.url.removePrefix("https://")),
                            composer,
                        )
                        TextKt.text(
                            manualText,
                            StringResources.textStyle(22, null, composer.consume(AppColorsLocal.local).subtleText, 30, composer, 3078, 2),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        // The pairing code itself is bold and larger than the surrounding text, at
                        // size 56 against 22.
                        TextKt.text(
                            value.code,
                            StringResources.textStyle(56, FontWeight.Bold, 0L, 64, composer, 3126, 4),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        // Seconds left until the code expires, never negative
                        val remaining = (value.expiresAt - clock.longValue) / 1000
                        // Example: expiresAt 125,400 ms past the clock gives 125 seconds, while
                        // 1,500 ms past expiry gives -1, which is clamped to 0. Integer division
                        // truncates, so less than a second past expiry already yields 0.
                        val secondsLeft = if (remaining < 0L) 0L else remaining
                        // The countdown and the pending message sit side by side in a row,
                        // vertically centred and spaced by the scaled value of 24.
                        val rowPolicy = rowMeasurePolicy(
                            Arrangement.spacedBy(DimensionResources.scaled(24, composer)),
                            Alignment.CenterVertically,
                            composer,
                            0,
                        )
                        val rowHash = composer.compositeKeyHashCode.hashCode()
                        val rowLocals = composer.currentCompositionLocalMap
                        val rowMods = composer.materialize(Modifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(ComposeUiNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater<ComposeUiNode>(composer).set(rowHash, ComposeUiNode.SetCompositeKeyHash)
                        Updater<ComposeUiNode>(composer).init(ComposeUiNode.ApplyOnDeferredCompositionLocals)
                        Updater<ComposeUiNode>(composer).set(rowMods, ComposeUiNode.SetModifier)
                        val minuteLength = 60L
                        // Minutes and zero-padded seconds: 125 seconds becomes 2:05, and 0 becomes
                        // 0:00. Because clock.longValue is read during composition, the text
                        // follows clock updates.
                        val countdown = String.format("%d:%02d", secondsLeft / minuteLength, secondsLeft % minuteLength)
                        TextKt.text(
                            StringResources.format(R.string.pkga_qr_expires, arrayOf(countdown), composer),
                            StringResources.textStyle(22, null, composer.consume(AppColorsLocal.local).subtleText, 30, composer, 3078, 2),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        // The pending message follows the countdown inside the same row node,
                        // which endNode closes just below.
                        TextKt.text(
                            StringResources.get(R.string.pkga_qr_pending, composer),
                            StringResources.textStyle(22, null, 0L, 30, composer, 3078, 6),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else if (value == IdlePairingState) {
                        // Idle, Approved and Unavailable each show a single message at size 26.
                        // Approved uses the success colour and Unavailable the error colour.
                        composer.startReplaceGroup(-105154151)
                        TextKt.text(
                            StringResources.get(R.string.pkga_qr_generating, composer),
                            StringResources.textStyle(26, null, 0L, 34, composer, 3078, 6),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        composer.endReplaceGroup()
                    } else if (value is Approved) {
                        composer.startReplaceGroup(-105150263)
                        TextKt.text(
                            StringResources.get(R.string.pkga_qr_approved, composer),
                            StringResources.textStyle(26, null, BrandColors.successColor, 34, composer, 3078, 2),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        composer.endReplaceGroup()
                    } else if (value == Unavailable) {
                        composer.startReplaceGroup(-105145873)
                        TextKt.text(
                            StringResources.get(R.string.pkga_qr_unavailable, composer),
                            StringResources.textStyle(26, null, BrandColors.errorColor, 34, composer, 3078, 2),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        composer.endReplaceGroup()
                    } else {
                        // Expired is the last accepted state. Any other value opens and closes an
                        // empty group, so group nesting stays matched, and then throws
                        // NoWhenBranchMatchedException.
                        if (value != Expired) {
                            composer.startReplaceGroup(-105180282)
                            composer.endReplaceGroup()
                            throw NoWhenBranchMatchedException()
                        }
                        composer.startReplaceGroup(-105141546)
                        TextKt.text(
                            StringResources.get(R.string.pkga_qr_expired, composer),
                            StringResources.textStyle(26, null, 0L, 34, composer, 3078, 6),
                            null, 0L, 0, 0, composer, 0, 60,
                        )
                        composer.endReplaceGroup()
                    }
                    // In every state, the refresh and password buttons are emitted after the
                    // state-specific content, each 420 scaled units wide.
                    val refreshLabel = StringResources.get(R.string.pkga_qr_refresh, composer)
                    val refreshModifier = Modifier.width(DimensionResources.scaled(420, composer))
                    // The refresh action is built from refreshState only when the slot is empty,
                    // so later compositions reuse the first instance.
                    var onRefresh = composer.rememberedValue()
                    if (onRefresh === Composer.Empty) {
                        onRefresh = StateActionLambda(refreshState, 24)
                        composer.updateRememberedValue(onRefresh)
                    }
                    // Only the refresh button receives the focusRequester, so focus requests made
                    // through it land on this button.
                    StringResources.button(refreshLabel, refreshModifier, false, null, focusRequester, false, onRefresh as () -> Unit, composer, 1597440, 44)
                    val passwordLabel = StringResources.get(R.string.pkga_qr_password, composer)
                    val passwordModifier = Modifier.width(DimensionResources.scaled(420, composer))
                    // The password action is rebuilt whenever account is a different instance than
                    // at the last composition, so it follows the current view model.
                    val accountChanged = composer.changedInstance(account)
                    var onPassword = composer.rememberedValue()
                    if (accountChanged || onPassword === Composer.Empty) {
                        onPassword = SessionAction(account, 5)
                        composer.updateRememberedValue(onPassword)
                    }
                    StringResources.button(passwordLabel, passwordModifier, false, null, null, false, onPassword as () -> Unit, composer, 0, 60)
                    // Closes the column node opened above; the two buttons are its last children.
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Only tag 5 reaches this branch, because the private primary constructor allows
                // no other tag. It forwards updateChangedFlags(385) in place of the incoming
                // flags.
                val items = captured2 as List<*>
                val title = captured1 as String
                val subtitle = captured3 as FocusRequester
                val defaultValue = captured4 as () -> Unit
                val onSelected = captured5 as (Any?) -> Unit
                BrowseScreensKt.categoryPicker(items, title, subtitle, defaultValue, onSelected, composer, updateChangedFlags(385))
                return Unit
            }
        }
    }
}
