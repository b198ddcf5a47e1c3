/*
 * Compose screens for a TV sign-in flow, all driven by an AccountViewModel: starting/retry, e-mail
 * sign-in, adding this device to an account, choosing a profile and unlocking it with a PIN.
 * showHeaderWithHint gives the sign-in and add-device screens a shared two-column layout, and
 * showTextInput is their remote-friendly text field. The PIN screen keeps its digits in a
 * MutableState and routes every key, physical or on-screen, through onPinKeyPressed, which submits
 * once four digits are in. Each screen creates a FocusRequester, attaches it to one element and
 * requests focus in a LaunchedEffect after composition, so D-pad navigation starts on a known
 * element.
 */
package app.entry2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import app.ui.AppLogo
import app.ui.AppText
import app.messages.localized
import app.editor.ActionHandler
import app.player.AccountViewModel
import app.player.SignInCallbacks
import app.player.SignInState
import app.profiles.ProfileAvatar
import app.theme.ErrorRed
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.ui.AppButton
import app.theme.textStyle as appTextStyle
import app.ui.tvFocusable
import app.player.Offline
import app.player.InitialState
import app.player.Pairing
import app.entry.showCreateAccountButton
import app.player.SessionStates
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.validPin
import tv.dorvonor.tv.R

/** Reusable building blocks for the sign-in flow. */
object EntryScreens {

    /** Screen heading and a secondary hint line on the left, [content] in a card on the right. */
    @Composable
    fun showHeaderWithHint(heading: String, hint: String, content: @Composable () -> Unit) {
        // The scheme's colors supply the screen background and the card's surface and border, so
        // both columns follow the current theme.
        val colors = LocalAppColors.current
        // The card has a fixed scaled width and the gap between columns is fixed, so only the left
        // column's width changes with screen size.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background, RectangleShape)
                .padding(horizontal = scaledDp(160)),
            horizontalArrangement = Arrangement.spacedBy(scaledDp(120)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the heading column whatever width the 120 gap and the 680-wide card
            // leave over.
            Column(Modifier.weight(1f)) {
                AppLogo(scaledDp(72))
                Spacer(Modifier.height(scaledDp(40)))
                AppText(heading, appTextStyle(56, FontWeight.SemiBold, lineHeight = 64))
                Spacer(Modifier.height(scaledDp(16)))
                AppText(hint, appTextStyle(26, color = colors.secondaryText, lineHeight = 36))
            }
            // clip comes before background, so the RectangleShape background is rounded by the
            // clip; the border is drawn with the same 24 radius so its outline matches.
            Column(
                modifier = Modifier
                    .width(scaledDp(680))
                    .clip(RoundedCornerShape(scaledDp(24)))
                    .background(colors.surface, RectangleShape)
                    .border(scaledDp(2), colors.border, RoundedCornerShape(scaledDp(24)))
                    .padding(scaledDp(48)),
                verticalArrangement = Arrangement.spacedBy(scaledDp(20)),
            ) {
                // The caller's elements become children of this Column, so each one is spaced 20
                // scaled units from the next.
                content()
            }
        }
    }

    /** A red error line (does nothing when [message] is null). */
    @Composable
    fun showError(message: String?) {
        // When message is null nothing is composed, so the card's spacedBy arrangement adds no
        // empty gap for it.
        if (message != null) {
            AppText(message, appTextStyle(22, color = ErrorRed, lineHeight = 30))
        }
    }

    /** Single-line text field with a label above it. */
    @Composable
    fun showTextInput(
        label: String,
        value: String,
        onChange: (String) -> Unit,
        isPassword: Boolean = false,
        isNumber: Boolean = false,
        focusRequester: FocusRequester? = null,
        onDone: () -> Unit = {},
    ) {
        // focused follows real focus, while editing is set only by an explicit press; the soft
        // keyboard depends on both.
        val colors = LocalAppColors.current
        var focused by remember { mutableStateOf(false) }
        var editing by remember { mutableStateOf(false) }
        val keyboard = LocalSoftwareKeyboardController.current
        val focusManager = LocalFocusManager.current
        val scope = rememberCoroutineScope()
        // A caller-supplied requester lets the screen focus this field on entry; without one a
        // remembered local requester is used so focusRequester() always has a target.
        val requester = focusRequester ?: remember { FocusRequester() }
        // Text is dark on focus because the box background turns white then; cursorBrush uses the
        // same color so the cursor stays visible.
        val textColor = if (focused) Color(0xFF111111) else Color.White
        // The soft keyboard is shown only while the field is focused and being edited.
        LaunchedEffect(focused, editing) {
            // The effect restarts whenever either flag changes, so losing focus or leaving edit
            // mode hides the keyboard; the controller may be null and is then skipped.
            if (focused && editing) keyboard?.show() else keyboard?.hide()
        }
        Column(verticalArrangement = Arrangement.spacedBy(scaledDp(10))) {
            AppText(label, appTextStyle(22, color = colors.secondaryText, lineHeight = 28))
            // The box height and rounding are fixed; focus switches the background to white and
            // the border to the accent color.
            Box(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .height(scaledDp(72))
                    .clip(RoundedCornerShape(scaledDp(16)))
                    .background(if (focused) Color.White else colors.field, RectangleShape)
                    .border(
                        scaledDp(2),
                        if (focused) colors.accent else colors.border,
                        RoundedCornerShape(scaledDp(16)),
                    ),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Text is hoisted: value comes from the caller and every edit goes back through
                // onChange. isNumber takes precedence over isPassword for the keyboard type, and
                // anything else gets an e-mail keyboard. The Done action hides the keyboard, ends
                // editing and only then calls onDone.
                BasicTextField(
                    value = value,
                    onValueChange = onChange,
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .padding(horizontal = scaledDp(24))
                        .focusRequester(requester)
                        .onFocusChanged {
                            // Leaving the field always ends edit mode, so coming back by D-pad
                            // shows no keyboard until Center or Enter is pressed again.
                            focused = it.isFocused
                            if (!it.isFocused) editing = false
                        }
                        .semantics { contentDescription = label }
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            // Only KeyDown is handled, and it is seen before the text field, so
                            // these keys can change mode without being typed.
                            when (event.key) {
                                // Consuming Center/Enter makes the press only open editing; focus
                                // alone never raises the keyboard.
                                Key.DirectionCenter, Key.Enter -> {
                                    editing = true
                                    true
                                }
                                // The value of moveFocus is the handler's result, so when there is
                                // nothing below to focus the Down key is not consumed and goes on
                                // to other handlers.
                                Key.DirectionDown -> {
                                    editing = false
                                    scope.launch { keyboard?.hide() }
                                    focusManager.moveFocus(FocusDirection.Down)
                                }
                                else -> false
                            }
                        },
                    textStyle = appTextStyle(26, color = textColor, lineHeight = 32),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (isNumber) KeyboardType.NumberPassword
                        else if (isPassword) KeyboardType.Password
                        else KeyboardType.Email,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(onDone = {
                        keyboard?.hide()
                        editing = false
                        onDone()
                    }),
                    singleLine = true,
                    visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                    cursorBrush = SolidColor(textColor),
                )
            }
        }
    }

    // --- Screen cells -----------------------------------------------------------------

    @Composable
    fun showAddingDevice(viewModel: AccountViewModel, device: Session.AddingDevice) {
        // The step string in newDevice selects what the card shows; a new step value resets the
        // field text and the focus target.
        val newDevice = device.newDevice
        // Keyed on the step, so every step gets a fresh requester that the closing LaunchedEffect
        // focuses.
        val focusRequester = remember(newDevice.step) { FocusRequester() }
        showHeaderWithHint(
            stringResource(R.string.dorvonor_entry_add_device),
            stringResource(R.string.dorvonor_entry_new_device_sent, device.account.email),
        ) {
            // The step's field: the e-mailed code first, then this device's name (AccountViewModel
            // submitCode / renameDevice); a full account names it once one is removed (removeDevice).
            val field = rememberSaveable(newDevice.step) {
                // The text survives recreation but is reset when the step changes: the code step
                // starts empty, and the name step starts from suggestedName so the user can accept
                // it as it is.
                mutableStateOf(if (newDevice.step == "code") "" else newDevice.suggestedName)
            }
            // Only "code" and "name" are matched; any other step value shows the device list.
            when (newDevice.step) {
                "code" -> showTextInput(
                    stringResource(R.string.dorvonor_entry_code), field.value, { field.value = it },
                    isNumber = true, onDone = { viewModel.submitCode(field.value) },
                )
                "name" -> showTextInput(
                    stringResource(R.string.dorvonor_entry_device_name), field.value, { field.value = it },
                    onDone = { viewModel.renameDevice(field.value) },
                )
                // A full account: each device offers Remove, asked once more (Remove?) before it
                // goes; the session the removal returns then asks for this device's name.
                else -> {
                    // Removal takes two presses on the same device: the first stores its id and
                    // relabels it "Remove?", the second calls removeDevice. For example, pressing
                    // A, then B, then B removes B only, because pressing B moves the pending mark
                    // from A.
                    var pendingRemoval by remember { mutableStateOf<String?>(null) }
                    AppText(stringResource(R.string.dorvonor_entry_all_devices), appTextStyle(36, FontWeight.SemiBold, lineHeight = 44))
                    // Each device's button shows its name and the remove label joined by a middle
                    // dot, and every button is disabled while the view model reports busy.
                    for (device in newDevice.devices) AppButton(
                        text = device.name + "  \u00b7  " + stringResource(
                            if (pendingRemoval == device.id) R.string.dorvonor_entry_remove_q else R.string.dorvonor_entry_remove,
                        ),
                        enabled = !viewModel.isBusy(),
                        onClick = { if (pendingRemoval == device.id) viewModel.removeDevice(device) else pendingRemoval = device.id },
                    )
                }
            }
            // The view model's error, if any, is localized and shown under the step's content.
            showError(viewModel.error?.let { localized(it) })
            // This Cancel button holds the step's requester, so each step change puts focus on
            // Cancel rather than on the text field.
            AppButton(
                text = stringResource(android.R.string.cancel),
                focusRequester = focusRequester,
                onClick = { viewModel.cancelNewDevice(newDevice) },
            )
        }
        // Refocus whenever the pairing step changes.
        LaunchedEffect(newDevice.step) { focusRequester.requestFocus() }
    }

    /**
     * Full-screen PIN pad for one profile: four slots show how many digits are in, with hardware
     * digit keys and an on-screen row of buttons feeding the same buffer through onPinKeyPressed.
     * Errors from the view model turn every slot border red and replace the hint text.
     */
    @Composable
    fun showPinEntry(
        viewModel: AccountViewModel,
        profile: Profile,
        profiles: List<Profile>,
    ) {
        val colors = LocalAppColors.current
        // Keystroke buffer starts empty again for every profile.
        val pin = remember(profile.id) { mutableStateOf("") }
        // Attached only to the "1" button, so the keypad gets initial focus there.
        val focusRequester = remember { FocusRequester() }
        // Digit and Backspace presses are caught here at the root, before a focused button sees
        // them, so a remote's number keys work whichever key has focus; other keys are left
        // unconsumed so D-pad navigation still works.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.background, RectangleShape)
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // A key with no digit character gives a char outside '0'..'9' and falls
                    // through to the Backspace and default cases.
                    val typed = event.utf16CodePoint.toChar()
                    when {
                        typed in '0'..'9' -> {
                            onPinKeyPressed(typed.toString(), profiles, viewModel, profile, pin)
                            true
                        }
                        event.key == Key.Backspace -> {
                            onPinKeyPressed("delete", profiles, viewModel, profile, pin)
                            true
                        }
                        else -> false
                    }
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The heading names the profile being unlocked.
            AppText(
                stringResource(R.string.dorvonor_entry_pin_unlock_head, profile.name),
                appTextStyle(44, FontWeight.Bold, lineHeight = 56),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(scaledDp(40)))
            Row(
                horizontalArrangement = Arrangement.spacedBy(scaledDp(16)),
                verticalAlignment = Alignment.Top,
            ) {
                // The slot whose index equals the buffer length is the next to fill and gets a
                // thicker white border, and slots below it show a dot. With "12", slots 0 and 1
                // show dots, slot 2 is highlighted and slot 3 is plain.
                for (index in 0 until 4) {
                    Box(
                        modifier = Modifier
                            .size(scaledDp(96))
                            .clip(RoundedCornerShape(scaledDp(8)))
                            .border(
                                if (index == pin.value.length) scaledDp(4) else scaledDp(2),
                                when {
                                    // An error outranks the next-slot highlight, so all four
                                    // borders turn red while viewModel.error is set.
                                    viewModel.error != null -> ErrorRed
                                    index == pin.value.length -> Color.White
                                    else -> Color(0xB8FFFFFF)
                                },
                                RoundedCornerShape(scaledDp(8)),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A dot marks each entered digit; the digits themselves are never drawn.
                        if (index < pin.value.length) {
                            Box(
                                Modifier
                                    .size(scaledDp(16))
                                    .clip(CircleShape)
                                    .background(Color.White, RectangleShape)
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.height(scaledDp(24)))
            // The error message takes the place of the hint, and the color below switches to red
            // in the same case.
            val message = viewModel.error?.let { localized(it) }
                ?: stringResource(R.string.dorvonor_entry_pin_unlock_sup)
            AppText(
                message,
                appTextStyle(24, FontWeight.Medium, if (viewModel.error != null) ErrorRed else colors.secondaryText),
            )
            Spacer(Modifier.height(scaledDp(32)))
            Row(
                horizontalArrangement = Arrangement.spacedBy(scaledDp(12)),
                verticalAlignment = Alignment.Top,
            ) {
                // Eleven keys sit in one row; "delete" is shown as an erase glyph and maps to the
                // same "delete" key that Backspace sends.
                for (key in listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "delete")) {
                    AppButton(
                        text = if (key == "delete") "\u232b" else key,
                        modifier = Modifier.width(scaledDp(88)),
                        focusRequester = if (key == "1") focusRequester else null,
                        onClick = { onPinKeyPressed(key, profiles, viewModel, profile, pin) },
                    )
                }
            }
            Spacer(Modifier.height(scaledDp(24)))
            // A muted hint line sits under the keypad.
            AppText(stringResource(R.string.dorvonor_entry_pin_back), appTextStyle(20, color = Color(0xFF808080)))
        }
        // Runs once per entry into this screen and puts focus on the "1" key.
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }

    /**
     * Applies one key to the PIN buffer: "delete" drops the last digit (nothing happens on an
     * empty buffer), a digit is appended, and take(4) keeps at most four. Once four characters are
     * in, a PIN that passes validPin is handed to runTask together with the unlock call, a handler
     * built by ActionHandler and SignInCallbacks; the buffer is then emptied whether or not it was
     * submitted.
     */
    fun onPinKeyPressed(
        key: String,
        profiles: List<Profile>,
        viewModel: AccountViewModel,
        profile: Profile,
        pin: MutableState<String>,
    ) {
        // While busy the key is dropped and the buffer stays as it is, so digits typed during an
        // unlock request are not queued.
        if (viewModel.isBusy) return // one request in flight at a time
        // For example, "123" plus "4" gives "1234", "12" with delete gives "1", and an empty
        // buffer with delete stays empty.
        val next = if (key == "delete") pin.value.dropLast(1) else (pin.value + key).take(4)
        pin.value = next
        if (pin.value.length == 4) {
            // The entry is copied before the buffer is cleared below, so the unlock lambda still
            // gets all four digits.
            val entered = pin.value
            // A four-character entry that fails validPin is not sent but is still cleared.
            if (validPin(entered)) {
                viewModel.runTask(
                    { viewModel.unlockProfile(profile, entered) },
                    { ActionHandler(viewModel, profile, profiles, 9)(it) },
                    SignInCallbacks(viewModel, 6),
                )
            }
            pin.value = "" // the buffer is cleared after every complete entry
        }
    }

    /**
     * Profile picker: one focusable avatar tile per profile plus an Add tile, on a gradient tinted
     * by the highlight color. Choosing a tile calls selectProfile with the full list, and Add
     * calls addProfile; focus grows a tile's avatar, shadow and label.
     */
    @Composable
    fun showProfileList(viewModel: AccountViewModel, profiles: List<Profile>) {
        val colors = LocalAppColors.current
        val focusRequester = remember { FocusRequester() }
        // The gradient goes from a mix of near-black and highlight at the top, through a lighter
        // highlight tint at the middle, to plain background at the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to lerp(Color(0xFF1A1A1A), colors.highlight, 0.3f),
                        0.5f to lerp(colors.background, colors.highlight, 0.12f),
                        1f to colors.background,
                    )
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppLogo(scaledDp(56))
                Spacer(Modifier.height(scaledDp(40)))
                AppText(stringResource(R.string.dorvonor_entry_who), appTextStyle(56, FontWeight.Bold, lineHeight = 64))
                Spacer(Modifier.height(scaledDp(64)))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(scaledDp(48)),
                    verticalAlignment = Alignment.Top,
                ) {
                    // focused is remembered per loop position and drives that tile's avatar size,
                    // shadow and label style.
                    for (profile in profiles) {
                        var focused by remember { mutableStateOf(false) }
                        // A locked profile gets the locked wording in its focus label, while the
                        // visible name below stays plain.
                        val label = if (profile.pinEnabled) {
                            stringResource(R.string.dorvonor_entry_locked_name, profile.name)
                        } else {
                            profile.name
                        }
                        // Only the default profile is given the screen's requester, so initial
                        // focus lands on it.
                        Column(
                            modifier = Modifier
                                .testTag("profile")
                                .tvFocusable(
                                    if (profile.isDefault) focusRequester else null,
                                    label,
                                    onFocusChanged = { focused = it },
                                    onClick = { viewModel.selectProfile(profile, profiles) },
                                ),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The shadow goes from 6 to 8 scaled units on focus, and the avatar
                            // grows from 184 to 200 to fill its 200 box.
                            val elevation = scaledDp(8)
                            val restingElevation = scaledDp(6)
                            Box(
                                modifier = Modifier
                                    .size(scaledDp(200))
                                    .graphicsLayer {
                                        shape = CircleShape
                                        // Inside graphicsLayer the elevation is converted to
                                        // pixels, and the circular shape makes the accent-colored
                                        // shadow round.
                                        shadowElevation = (if (focused) elevation else restingElevation).toPx()
                                        spotShadowColor = colors.accent
                                    },
                                contentAlignment = Alignment.Center,
                            ) {
                                ProfileAvatar(
                                    profile,
                                    profile.name,
                                    if (focused) scaledDp(200) else scaledDp(184),
                                )
                            }
                            Spacer(Modifier.height(scaledDp(24)))
                            // The focused name is bold and white; the others are medium weight in
                            // the secondary text color.
                            AppText(
                                profile.name,
                                appTextStyle(
                                    28,
                                    if (focused) FontWeight.Bold else FontWeight.Medium,
                                    if (focused) Color.White else colors.secondaryText,
                                    34,
                                ),
                            )
                        }
                    }
                    // The Add tile keeps its own focus flag and gets no requester, so it is never
                    // focused on entry.
                    var addFocused by remember { mutableStateOf(false) }
                    val addLabel = stringResource(R.string.dorvonor_entry_add_profile)
                    Column(
                        modifier = Modifier.tvFocusable(
                            null,
                            addLabel,
                            onFocusChanged = { addFocused = it },
                            onClick = { viewModel.addProfile(profiles) },
                        ),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        val elevation = scaledDp(8)
                        val restingElevation = scaledDp(6)
                        Box(
                            modifier = Modifier
                                .size(scaledDp(200))
                                .graphicsLayer {
                                    shape = CircleShape
                                    shadowElevation = (if (addFocused) elevation else restingElevation).toPx()
                                    // The Add tile's shadow uses the border color rather than the
                                    // accent color.
                                    spotShadowColor = colors.border
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The inner circle is a faint white fill, a little brighter when
                            // focused, standing in for an avatar.
                            Box(
                                modifier = Modifier
                                    .size(scaledDp(184))
                                    .clip(CircleShape)
                                    .background(Color(if (addFocused) 0x1FFFFFFF else 0x0FFFFFFF), RectangleShape),
                                contentAlignment = Alignment.Center,
                            ) {
                                // A plus sign drawn from two rounded bars.
                                val plusColor = if (addFocused) Color.White else Color(0xFF808080)
                                // A 72×8 bar and the 8×72 bar below are both centered in this Box
                                // and overlap to form the plus; the CircleShape clip rounds their
                                // ends.
                                Box(
                                    Modifier
                                        .size(scaledDp(72), scaledDp(8))
                                        .clip(CircleShape)
                                        .background(plusColor, RectangleShape)
                                )
                                Box(
                                    Modifier
                                        .size(scaledDp(8), scaledDp(72))
                                        .clip(CircleShape)
                                        .background(plusColor, RectangleShape)
                                )
                            }
                        }
                        Spacer(Modifier.height(scaledDp(24)))
                        // The label reuses addLabel, so the text shown and the label passed to
                        // tvFocusable match.
                        AppText(
                            addLabel,
                            appTextStyle(
                                28,
                                if (addFocused) FontWeight.Bold else FontWeight.Medium,
                                if (addFocused) Color.White else Color(0xFF808080),
                                34,
                            ),
                        )
                    }
                }
            }
        }
        // Focuses the default profile's tile once on entry.
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }

    /**
     * E-mail and password sign-in: the e-mail is kept with rememberSaveable and so outlives
     * recreation, while the password uses plain remember and does not. Sign-in is submitted only
     * from the password field's Done action; the e-mail field's Done only hides the keyboard.
     */
    @Composable
    fun showSignIn(viewModel: AccountViewModel) {
        val email = rememberSaveable { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val focusRequester = remember { FocusRequester() }
        showHeaderWithHint(
            stringResource(R.string.dorvonor_entry_signin_title),
            stringResource(R.string.dorvonor_entry_signin_hint),
        ) {
            // The e-mail field holds the screen's requester, so it is focused on entry.
            showTextInput(
                "Email",
                email.value,
                { email.value = it },
                focusRequester = focusRequester,
            )
            // Done here calls signIn with both current values.
            showTextInput(
                "Password",
                password.value,
                { password.value = it },
                isPassword = true,
                onDone = { viewModel.signIn(email.value, password.value) },
            )
            // The sign-in failure (AccountViewModel.error) under the fields.
            showError(viewModel.error?.let { localized(it) })
            // The forgot link moves the session to InitialState through SessionStates rather than
            // calling the view model directly.
            AppButton(
                text = stringResource(R.string.dorvonor_entry_forgot_link),
                onClick = { SessionStates.setStateValue(viewModel, InitialState) },
            )
            // The create-account button is composed in the card among the other buttons.
            showCreateAccountButton(viewModel)
            // The QR option moves the session to the Pairing state.
            AppButton(
                text = stringResource(R.string.pkga_qr_scan),
                onClick = { SessionStates.setStateValue(viewModel, Pairing) },
            )
        }
        // Runs once on entry and focuses the e-mail field.
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }

    /**
     * Start screen: shows a starting message while the session state is anything other than
     * Offline. Once it is Offline it shows that state's localized message and a Try again button
     * that calls retryStartup.
     */
    @Composable
    fun showStartingScreen(viewModel: AccountViewModel) {
        // Loading state while startup runs; a failed startup shows its message and a retry button.
        val failed = viewModel.sessionState.value as? Offline
        val focusRequester = remember { FocusRequester() }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalAppColors.current.background, RectangleShape),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppLogo(scaledDp(72))
            Spacer(Modifier.height(scaledDp(40)))
            // The text comes from the Offline message when there is one, otherwise from the
            // starting string.
            val text = if (failed == null) {
                stringResource(R.string.dorvonor_entry_starting)
            } else {
                localized(failed.msg)
            }
            AppText(
                text,
                appTextStyle(28, color = Color(0xDBFFFFFF), lineHeight = 38),
                textAlign = TextAlign.Center,
            )
            // The retry button exists only while the state is Offline; its LaunchedEffect runs
            // when this branch enters composition, so focus moves to the button as soon as the
            // failure appears.
            if (failed != null) {
                Spacer(Modifier.height(scaledDp(32)))
                AppButton(
                    text = stringResource(R.string.dorvonor_entry_try_again),
                    primary = true,
                    focusRequester = focusRequester,
                    onClick = { viewModel.retryStartup() },
                )
                LaunchedEffect(Unit) { focusRequester.requestFocus() }
            }
        }
    }
}
