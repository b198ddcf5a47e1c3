/*
 * Bundles several unrelated Compose content lambdas into one two-argument function object, where
 * deviceId picks which body invoke runs. Each constructor stores up to three captured values in
 * first, second and third, and invoke casts them back to the types its chosen case expects, so the
 * constructor that built an instance and the case that reads it must agree on slot order. Most
 * cases pass the captured values and the caller's Composer to another composable. Cases 1, 4 and 8
 * lay out UI inline and honour the changed mask given as the second argument. Case 6 applies a
 * scroll step instead of composing.
 */
package app.screens

import a.Messages
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import b0.BoxPolicies
import b0.PaddingModifiers
import b0.SizeModifiers
import app.ui.StateUpdater
import app.editor.PersonComposables
import gb.MenuEntry
import app.saveable.SaveableStateKt
import app.tasks2.InputBoxes
import i2.LayoutModifiers
import k1.Alignments
import k1.Materializer
import k2.UiNodeSetters
import app.player.AccountViewModel
import app.player.ViewModelAction
import kotlin.jvm.internal.Ref
import l2.TestTagKt
import app.actions.PlanInfo
import app.media.ui.MediaUiUtils
import app.account.BrowseViewModel
import app.account.DeviceSettingsViewModel
import app.account.ValueProvider
import r1.ColorValues
import t0.FieldState
import ta.AppColors
import ta.DimensionResources
import tv.dorvonor.core.net.Device
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.NewDevice
import tv.dorvonor.core.net.PersonPage
import tv.dorvonor.core.net.Profile
import tv.dorvonor.tv.R
import u0.ComposeHelpers
import app.ui.helpers.TextKt
import app.plans.PlansUiKt
import app.entry.ValueSetter
import x.ScrollLogic
import x.ScrollSession
import app.ui2.BrowseScreensKt
import z2.FontWeights
import za.AccountActions
import za.EntryComponents
import za.StateFactory

/**
 * first, second and third hold captured values with no fixed type and are only given meaning by
 * the case that reads them. deviceId is the case selector: invoke switches on it, and any value
 * outside 0 to 9 falls to the else case, which expects a String title, a String subtitle and a
 * ComposableLambda.
 */
class EntryScreens(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val deviceId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Accepts an extra Int between the first and second values and discards it, so callers using
     * that argument order end up with the same slot layout as the primary constructor.
     */
    constructor(
        first: Any?,
        unused: Int,
        second: Any?,
        third: Any?,
        deviceId: Int,
    ) : this(first, second, third, deviceId)

    /**
     * Stores onBack in second and focusRequester in third, the reverse of the parameter order,
     * drops the trailing Int and fixes the selector at 7. Case 7 reads the slots in this swapped
     * order, so changing one side without the other breaks the casts at runtime.
     */
    constructor(
        viewModel: BrowseViewModel,
        focusRequester: FocusRequester,
        onBack: () -> Unit,
        unused: Int,
    ) : this(viewModel, onBack, focusRequester, 7)

    /**
     * Fixes the selector at 8 and puts viewModel in second and focusRequester in third, which are
     * the slots case 8 casts them from.
     */
    constructor(
        newDevice: NewDevice,
        focusRequester: FocusRequester,
        viewModel: AccountViewModel,
    ) : this(newDevice, viewModel, focusRequester, 8)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(firstOrNext: Any?, secondOrFirst: Any?): Any? {
        when (deviceId) {
            0 -> {
                val viewModel = first as DeviceSettingsViewModel
                val device = second as Device
                val focusRequester = third as FocusRequester
                val composer = firstOrNext as Composer
                DeviceRows.deviceRow(viewModel, device, focusRequester, composer, ComposeHelpers.updateChangedFlags(9))
            }
            1 -> {
                val personPage = first as PersonPage
                val meta = second as String
                val colors = third as AppColors
                val composer = firstOrNext as Composer
                val changed = secondOrFirst as Int
                // The body runs when the low two bits of changed are not exactly 2, or when the
                // composer cannot skip. Otherwise skipToGroupEnd keeps the output of the last
                // composition. For example, changed = 2 allows a skip, while 0, 1 or 3 force the
                // heading and texts to be emitted again.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    PersonComposables.heading(personPage.name, composer, 0)
                    val length = meta.length
                    val modifier = Modifier
                    // The meta line is emitted only for a non-empty string. The empty branch still
                    // opens a replace group with its own key, so the single endReplaceGroup below
                    // balances in both cases and the two branches keep separate slot tables.
                    if (length > 0) {
                        composer.startReplaceGroup(1619426263)
                        TextKt.text(
                            meta,
                            MediaUiUtils.textStyle(28, null, colors.secondaryText, 36, composer, 3078, 2),
                            PaddingModifiers.padding(
                                TestTagKt.testTag(modifier, "person-meta"),
                                0.0f,
                                0.0f,
                                0.0f,
                                DimensionResources.size(24, composer),
                                7,
                            ),
                            0L,
                            0,
                            0,
                            composer,
                            0,
                            56,
                        )
                    } else {
                        composer.startReplaceGroup(-1337285765)
                    }
                    composer.endReplaceGroup()
                    // The bio follows the same one-of-two-groups pattern and is sized with
                    // SizeModifiers.width to a value that DimensionResources.size resolves from
                    // 1200. The bio is therefore limited to that width instead of taking whatever
                    // width the parent offers.
                    if (personPage.bio.length > 0) {
                        composer.startReplaceGroup(1619431079)
                        TextKt.text(
                            personPage.bio,
                            MediaUiUtils.textStyle(26, null, ColorValues.color(4294243573L), 39, composer, 3462, 2),
                            SizeModifiers.width(
                                TestTagKt.testTag(modifier, "person-bio"),
                                DimensionResources.size(1200, composer),
                            ),
                            0L,
                            4,
                            0,
                            composer,
                            24576,
                            40,
                        )
                    } else {
                        composer.startReplaceGroup(-1337121093)
                    }
                    composer.endReplaceGroup()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val entry = first as MenuEntry
                val onClick = second as () -> Unit
                val modifier = third as Modifier
                val composer = firstOrNext as Composer
                TextKt.entryRow(entry, onClick, modifier, composer, ComposeHelpers.updateChangedFlags(385))
            }
            3 -> {
                val modifier = first as Modifier
                val fieldState = second as FieldState
                val content = third as ComposableLambda
                val composer = firstOrNext as Composer
                InputBoxes.inputBox(modifier, fieldState, content, composer, ComposeHelpers.updateChangedFlags(385))
            }
            4 -> {
                val modifier = first as Modifier
                val state = second as MutableState<*>
                val content = third as ComposableLambda
                val composer = firstOrNext as Composer
                val changed = secondOrFirst as Int
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The layout-change callback is built on the first composition, when
                    // rememberedValue returns Composer.Empty, and is reused afterwards. It is not
                    // keyed on state, so if a different state object arrives on a later
                    // composition, the callback keeps the one captured first.
                    var onLayout = composer.rememberedValue()
                    if (onLayout === Composer.Empty) {
                        onLayout = StateUpdater(state, 20)
                        composer.updateRememberedValue(onLayout)
                    }
                    val observed = LayoutModifiers.onLayoutChange(modifier, onLayout as (Any?) -> Unit)
                    val measurePolicy = BoxPolicies.measurePolicy(Alignments.topStart, true)
                    // The composite key hash, the current composition locals and the materialized
                    // modifier are gathered before the node is started. They are then written into
                    // the node through the UiNodeSetters after createNode or useNode.
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val locals = composer.currentCompositionLocalMap
                    val materialized = Materializer.materialize(observed, composer)
                    val factory = UiNodeSetters.factory
                    // Emits the layout node, reusing the existing one when not inserting
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeHelpers.setNodeValue(measurePolicy, UiNodeSetters.setMeasurePolicy, composer)
                    ComposeHelpers.setNodeValue(locals, UiNodeSetters.setLocals, composer)
                    ComposeHelpers.setNodeValue(keyHash, UiNodeSetters.setKeyHash, composer)
                    ComposeHelpers.applyToNode(composer, UiNodeSetters.deferredUpdate)
                    ComposeHelpers.setNodeValue(materialized, UiNodeSetters.setModifier, composer)
                    // content is invoked between starting the node and endNode, so whatever it
                    // emits becomes children of this box node. Calling it after endNode would
                    // attach those children to the enclosing node instead.
                    content.invoke(composer, 0)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            5 -> {
                val viewModel = first as AccountViewModel
                val plan = second as PlanInfo
                val onBack = third as () -> Unit
                val composer = firstOrNext as Composer
                PlansUiKt.plans(viewModel, plan, onBack, composer, ComposeHelpers.updateChangedFlags(9))
            }
            6 -> {
                // previous holds how much of the incoming position has already been consumed, so
                // each call sends only the remaining difference to the scroll target.
                val previous = first as Ref.FloatRef
                val logic = second as ScrollLogic
                val session = third as ScrollSession
                val value = firstOrNext as Float
                // reverseIfNeeded is applied to the delta on the way in and to the consumed amount
                // on the way out. This keeps previous in the same direction as the incoming value
                // whether or not the logic reverses.
                val offset = logic.toOffset(logic.reverseIfNeeded(value - previous.element))
                val target = session.logic
                val consumed = logic.reverseIfNeeded(logic.toFloat(target.dispatchScroll(target.scope, offset, 1)))
                // Only the consumed part is added, so any amount the target refused is sent again
                // on the next call. Example without reversal: previous is 10 and value is 25,
                // giving a delta of 15. If dispatchScroll consumes 12, previous becomes 22, and a
                // following value of 30 sends 8.
                previous.element += consumed
            }
            7 -> {
                val viewModel = first as BrowseViewModel
                val focusRequester = third as FocusRequester
                val onBack = second as () -> Unit
                val composer = firstOrNext as Composer
                BrowseScreensKt.browseScreen(
                    viewModel,
                    focusRequester,
                    onBack,
                    composer,
                    ComposeHelpers.updateChangedFlags(57),
                )
            }
            8 -> {
                val newDevice = first as NewDevice
                val focusRequester = third as FocusRequester
                val viewModel = second as AccountViewModel
                val composer = firstOrNext as Composer
                val changed = secondOrFirst as Int
                // Shared by all three step titles, so the code, removal and naming headings use
                // the same size and line height.
                val titleLineHeight = 44
                val titleSize = 36
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // step selects one of three forms. "code" shows a code field with confirm and
                    // resend buttons. "remove" lists devices that can be removed. Any other value
                    // shows the device naming form. All three are followed by the message line and
                    // the cancel button.
                    val step = newDevice.step
                    val isCode = step == "code"
                    val modifier = Modifier
                    val empty = Composer.Empty
                    // errorText stays null unless viewModel.message currently holds a Msg, and
                    // that null is passed to EntryComponents.errorText unchanged.
                    var errorText: String? = null
                    if (isCode) {
                        // Each step branch opens a replace group under its own key. When step
                        // changes, the remembered slots of the old form are dropped instead of
                        // being read as the new form's values.
                        composer.startReplaceGroup(1199415744)
                        val keys = arrayOf<Any?>()
                        // The StateFactory is remembered once. rememberSaved receives it with no
                        // keys and returns the code state, which is cast to MutableState of
                        // String.
                        var codeFactory = composer.rememberedValue()
                        if (codeFactory === empty) {
                            codeFactory = StateFactory(0)
                            composer.updateRememberedValue(codeFactory)
                        }
                        val code = SaveableStateKt.rememberSaved(
                            keys,
                            codeFactory as () -> Any?,
                            composer,
                            48,
                        ) as MutableState<String>
                        TextKt.text(
                            MediaUiUtils.string(R.string.dorvonor_entry_check_email, composer),
                            MediaUiUtils.textStyle(titleSize, FontWeights.title, 0L, titleLineHeight, composer, 3126, 4),
                            null,
                            0L,
                            0,
                            0,
                            composer,
                            0,
                            60,
                        )
                        val label = MediaUiUtils.string(R.string.dorvonor_entry_code, composer)
                        val value = code.value
                        // The setter is rebuilt whenever the code state object changes identity,
                        // so typing always writes into the state whose value is shown.
                        val codeChanged = composer.changed(code)
                        var onValueChange = composer.rememberedValue()
                        if (codeChanged || onValueChange === empty) {
                            onValueChange = ValueSetter(code, 6)
                            composer.updateRememberedValue(onValueChange)
                        }
                        val setCode = onValueChange as (String) -> Unit
                        // Submit from the field and the confirm button both capture viewModel and
                        // code, and are rebuilt when either changes. They are separate
                        // AccountActions instances built with 0 and 1.
                        val submitChanged = composer.changedInstance(viewModel) or composer.changed(code)
                        var onSubmit = composer.rememberedValue()
                        if (submitChanged || onSubmit === empty) {
                            onSubmit = AccountActions(viewModel, code, 0)
                            composer.updateRememberedValue(onSubmit)
                        }
                        EntryComponents.textField(
                            label,
                            value,
                            setCode,
                            false,
                            true,
                            focusRequester,
                            onSubmit as () -> Unit,
                            composer,
                            24576,
                            8,
                        )
                        // isBusy is read once for the label and again for enabled. While busy, the
                        // button shows the checking text and is passed as disabled.
                        val confirmLabel = MediaUiUtils.string(
                            if (viewModel.isBusy()) R.string.dorvonor_entry_checking else R.string.dorvonor_entry_confirm,
                            composer,
                        )
                        val confirmModifier = SizeModifiers.fillWidth(modifier, 1.0f)
                        val confirmEnabled = !viewModel.isBusy()
                        val confirmChanged = composer.changedInstance(viewModel) or composer.changed(code)
                        var onConfirm = composer.rememberedValue()
                        if (confirmChanged || onConfirm === empty) {
                            onConfirm = AccountActions(viewModel, code, 1)
                            composer.updateRememberedValue(onConfirm)
                        }
                        MediaUiUtils.button(
                            confirmLabel,
                            confirmModifier,
                            true,
                            null,
                            null,
                            confirmEnabled,
                            onConfirm as () -> Unit,
                            composer,
                            432,
                            24,
                        )
                        val resendLabel = MediaUiUtils.string(R.string.dorvonor_entry_send_code, composer)
                        val resendModifier = SizeModifiers.fillWidth(modifier, 1.0f)
                        val resendEnabled = !viewModel.isBusy()
                        // Resend is keyed only on viewModel because its ViewModelAction does not
                        // capture the code state.
                        val resendChanged = composer.changedInstance(viewModel)
                        var onResend = composer.rememberedValue()
                        if (resendChanged || onResend === empty) {
                            onResend = ViewModelAction(viewModel, 16)
                            composer.updateRememberedValue(onResend)
                        }
                        MediaUiUtils.button(
                            resendLabel,
                            resendModifier,
                            false,
                            null,
                            null,
                            resendEnabled,
                            onResend as () -> Unit,
                            composer,
                            48,
                            28,
                        )
                        composer.endReplaceGroup()
                    } else if (step == "remove") {
                        composer.startReplaceGroup(1200157636)
                        // The pending-removal state starts as null and is remembered once for as
                        // long as this group stays composed. It is handed to each DeviceAction and
                        // is read when building each row's label.
                        var pending = composer.rememberedValue()
                        if (pending === empty) {
                            pending = ComposeHelpers.mutableStateOf(null)
                            composer.updateRememberedValue(pending)
                        }
                        val pendingRemoval: State<String?> = pending as MutableState<String?>
                        TextKt.text(
                            MediaUiUtils.string(R.string.dorvonor_entry_all_devices, composer),
                            MediaUiUtils.textStyle(titleSize, FontWeights.title, 0L, titleLineHeight, composer, 3126, 4),
                            null,
                            0L,
                            0,
                            0,
                            composer,
                            0,
                            60,
                        )
                        // Rows are produced in iteration order. index is used only to decide which
                        // row gets the focus requester.
                        val iterator = newDevice.devices.iterator()
                        var index = 0
                        while (iterator.hasNext()) {
                            val next = index + 1
                            val device = iterator.next()
                            // Each label is the device name, a spaced middle dot and an action
                            // text. The action text switches to dorvonor_entry_remove_q for the
                            // device whose id equals the pending value. Example: with the pending
                            // value equal to the second device's id, only that row shows the
                            // question text.
                            val label = "${device.name}  \u00b7  ${
                                MediaUiUtils.string(
                                    if (pendingRemoval.value == device.id) {
                                        R.string.dorvonor_entry_remove_q
                                    } else {
                                        R.string.dorvonor_entry_remove
                                    },
                                    composer,
                                )
                            }"
                            val rowModifier = SizeModifiers.fillWidth(modifier, 1.0f)
                            // Only the first device row takes the initial focus
                            val rowFocus = if (index == 0) focusRequester else null
                            val enabled = !viewModel.isBusy()
                            // These remembered callbacks sit inside the loop, so each iteration
                            // uses the next slot in order. A callback is rebuilt when the device
                            // at that position or the view model instance changes.
                            val removeChanged = composer.changedInstance(device) or composer.changedInstance(viewModel)
                            var onRemove = composer.rememberedValue()
                            if (removeChanged || onRemove === empty) {
                                onRemove = DeviceAction(device, viewModel, pendingRemoval, 17)
                                composer.updateRememberedValue(onRemove)
                            }
                            MediaUiUtils.button(
                                label,
                                rowModifier,
                                false,
                                null,
                                rowFocus,
                                enabled,
                                onRemove as () -> Unit,
                                composer,
                                48,
                                12,
                            )
                            index = next
                        }
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(1200738080)
                        val keys = arrayOf<Any?>()
                        // The name factory is rebuilt when the newDevice instance changes.
                        // rememberSaved itself is called with no keys.
                        val deviceChanged = composer.changedInstance(newDevice)
                        var nameFactory = composer.rememberedValue()
                        if (deviceChanged || nameFactory === empty) {
                            nameFactory = ValueProvider(21, newDevice)
                            composer.updateRememberedValue(nameFactory)
                        }
                        val deviceName = SaveableStateKt.rememberSaved(
                            keys,
                            nameFactory as () -> Any?,
                            composer,
                            0,
                        ) as MutableState<String>
                        TextKt.text(
                            MediaUiUtils.string(R.string.dorvonor_entry_name_device, composer),
                            MediaUiUtils.textStyle(titleSize, FontWeights.title, 0L, titleLineHeight, composer, 3126, 4),
                            null,
                            0L,
                            0,
                            0,
                            composer,
                            0,
                            60,
                        )
                        val label = MediaUiUtils.string(R.string.dorvonor_entry_device_name, composer)
                        val value = deviceName.value
                        val nameChanged = composer.changed(deviceName)
                        var onValueChange = composer.rememberedValue()
                        if (nameChanged || onValueChange === empty) {
                            onValueChange = ValueSetter(deviceName, 7)
                            composer.updateRememberedValue(onValueChange)
                        }
                        val setName = onValueChange as (String) -> Unit
                        // Submit from the field and the add button both capture viewModel and
                        // deviceName. They are rebuilt together when either changes, as separate
                        // AccountActions built with 2 and 3.
                        val submitChanged = composer.changedInstance(viewModel) or composer.changed(deviceName)
                        var onSubmit = composer.rememberedValue()
                        if (submitChanged || onSubmit === empty) {
                            onSubmit = AccountActions(viewModel, deviceName, 2)
                            composer.updateRememberedValue(onSubmit)
                        }
                        EntryComponents.textField(
                            label,
                            value,
                            setName,
                            false,
                            false,
                            focusRequester,
                            onSubmit as () -> Unit,
                            composer,
                            0,
                            24,
                        )
                        // As in the code step, the busy flag switches the label to the adding text
                        // and disables the button.
                        val addLabel = MediaUiUtils.string(
                            if (viewModel.isBusy()) R.string.dorvonor_entry_adding else R.string.dorvonor_entry_add_device,
                            composer,
                        )
                        val addModifier = SizeModifiers.fillWidth(modifier, 1.0f)
                        val addEnabled = !viewModel.isBusy()
                        val addChanged = composer.changedInstance(viewModel) or composer.changed(deviceName)
                        var onAdd = composer.rememberedValue()
                        if (addChanged || onAdd === empty) {
                            onAdd = AccountActions(viewModel, deviceName, 3)
                            composer.updateRememberedValue(onAdd)
                        }
                        MediaUiUtils.button(
                            addLabel,
                            addModifier,
                            true,
                            null,
                            null,
                            addEnabled,
                            onAdd as () -> Unit,
                            composer,
                            432,
                            24,
                        )
                        composer.endReplaceGroup()
                    }
                    // The message is read after the step-specific content, so it appears below
                    // whichever form is shown and above the cancel button.
                    val message = viewModel.message.value as Msg?
                    if (message == null) {
                        // Both branches open a group, which keeps the Messages.text call in its
                        // own group only when a message exists, while the one endReplaceGroup
                        // stays balanced.
                        composer.startReplaceGroup(1201323080)
                    } else {
                        composer.startReplaceGroup(1201323081)
                        errorText = Messages.text(message, composer)
                    }
                    composer.endReplaceGroup()
                    EntryComponents.errorText(errorText, composer, 0)
                    // The cancel button is emitted for every step and is keyed only on viewModel.
                    val cancelLabel = MediaUiUtils.string(R.string.dorvonor_entry_cancel_sign_out, composer)
                    val cancelModifier = SizeModifiers.fillWidth(modifier, 1.0f)
                    val cancelEnabled = !viewModel.isBusy()
                    val cancelChanged = composer.changedInstance(viewModel)
                    var onCancel = composer.rememberedValue()
                    if (cancelChanged || onCancel === empty) {
                        onCancel = ViewModelAction(viewModel, 15)
                        composer.updateRememberedValue(onCancel)
                    }
                    MediaUiUtils.button(
                        cancelLabel,
                        cancelModifier,
                        false,
                        null,
                        null,
                        cancelEnabled,
                        onCancel as () -> Unit,
                        composer,
                        48,
                        28,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                val viewModel = first as AccountViewModel
                val profile = second as Profile
                val items = third as List<*>
                val composer = firstOrNext as Composer
                EntryComponents.profileScreen(viewModel, profile, items, composer, ComposeHelpers.updateChangedFlags(9))
            }
            else -> {
                val title = first as String
                val subtitle = second as String
                val content = third as ComposableLambda
                val composer = firstOrNext as Composer
                EntryComponents.section(title, subtitle, content, composer, ComposeHelpers.updateChangedFlags(385))
            }
        }
        return Unit
    }
}
