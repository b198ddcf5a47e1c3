/*
 * Builds a scrolling settings screen whose sections (devices, notifications, appearance, playback,
 * account, about) are all driven by one DeviceSettingsViewModel taken from the app services store.
 * Composition reads view-model state such as the sheet flag, the pending removal, the rename
 * target, the message and the device list. User actions go back to the view model as calls like
 * startRename, saveName, requestRemove and removeDevice. One FocusRequester is shared by the
 * rename buttons of the device rows and handed to restoreFocus whenever the device list or focus
 * target changes. TimingRow is a reusable stepper that moves a millisecond offset in 100 ms steps.
 */
package app.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import app.account.DeviceSettingsViewModel
import app.account.Words as UiText
import app.account.Clock.nowMillis as clock
import app.entry2.EntryScreens.showTextInput as TextInput
import app.theme.spacing
import androidx.activity.compose.BackHandler as DismissOnBack
import app.services.LocalAppServices
import app.account.Words
import app.theme.FaintTextColor
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.ui.AppText as Text
import app.screens.SecondaryTextColor as MutedTextColor
import app.screens.titleBlock as SectionTitle
import app.screens.sectionHeader as SectionHeader
import app.screens.actionButton as ActionButton
import app.screens.ButtonStyle as ActionButtonStyle
import androidx.compose.ui.text.font.FontWeight
import tv.dorvonor.core.net.Device
import tv.dorvonor.tv.R
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/** Settings screen: devices, notifications, appearance, playback, account and the about footer. */
@Composable
fun SettingsScreen(backButton: @Composable (onBack: () -> Unit) -> Unit = { onBack -> BackButton(onBack) }) {
    val services = LocalAppServices.current
    val context = LocalContext.current
    // The key is taken once inside remember, so recompositions keep looking up the same store
    // entry.
    val key = remember { services.store.current() }
    // The cast throws ClassCastException if the stored object is not a ViewModelHolder; its store
    // field supplies the view model and its repository field supplies the scroll state used below.
    val state = services.store.obtain(key) { settingsHolder(services, context) } as ViewModelHolder
    val vm = state.store

    // Back closes the open sheet, the removal confirmation or the rename field before leaving the screen.
    DismissOnBack(vm.sheetOpen.value && !vm.isLoading()) { vm.closeSheet() }
    // Each handler is enabled only while its state is active and nothing is saving or loading, so
    // back presses during a save fall through to whatever handles back otherwise; when several are
    // enabled, the one composed last (rename) receives the press first.
    DismissOnBack(vm.removingDeviceId.value != null && !vm.isSaving()) { vm.cancelRemove() }
    DismissOnBack(vm.renamingDeviceId.value != null && !vm.isSaving()) { vm.cancelRename() }

    // Remembered so the same requester survives recomposition and can be both attached in
    // DevicesSection and targeted by restoreFocus.
    val focusRequester = remember { FocusRequester() }
    Box(
        Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background, RectangleShape)
            .testTag("d-settings")
    ) {
        // Padding comes after verticalScroll, so it is part of the scrolled content rather than a
        // fixed frame; focusGroup keeps focus traversal among the sections together.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(state.repository)
                .focusGroup()
                .padding(start = scaledDp(136f), top = scaledDp(48), bottom = scaledDp(160))
        ) {
            // Fixed-width column; spacedBy puts 24 scaled dp between every section and the title,
            // message and back button.
            Column(
                Modifier.width(scaledDp(980)),
                verticalArrangement = Arrangement.spacedBy(scaledDp(24))
            ) {
                Text(
                    Words.line(R.string.dorvonor_ui_set_title),
                    Words.textStyle(40, FontWeight.ExtraBold, lineHeight = 48),
                    Modifier.semantics { heading() }
                )

                // The status line appears only while the view model holds a message, resolved to
                // text at composition time.
                vm.message.value?.let { message ->
                    Text(resolveText(message), Words.textStyle(20, color = MutedTextColor, lineHeight = 28))
                }

                // The backButton slot receives navigateBack as its onBack; callers may swap the
                // default BackButton.
                backButton { services.navigateBack() }

                DevicesSection(vm, focusRequester)
                NotificationsSection(vm)
                AppearanceSection(vm)
                PlaybackSection(vm)
                AccountSection(vm)
                AboutSection()
            }
        }
    }

    // Runs on first composition and restarts whenever the device list result or the focus target
    // changes by equality, letting the view model move focus after list updates.
    LaunchedEffect(vm.deviceList(), vm.focusTarget.value) { vm.restoreFocus(focusRequester) }
}

/**
 * Like the other section wrappers, this passes a localized title, a fixed key string and a plain
 * Modifier to SectionHeader and renders the options as its content.
 */
@Composable
fun AccountSection(vm: DeviceSettingsViewModel) {
    val services = LocalAppServices.current
    SectionHeader(Words.line(R.string.dorvonor_ui_set_account), "account", Modifier) {
        AccountOptions(vm, services)
    }
}

@Composable
fun DevicesSection(vm: DeviceSettingsViewModel, focusRequester: FocusRequester) {
    SectionHeader(Words.line(R.string.dorvonor_ui_set_devices), "devices", Modifier) {
        // Renders nothing when deviceList() or its devices are null; every row receives the same
        // shared focusRequester.
        vm.deviceList()?.devices?.forEach { device -> DeviceItem(vm, device, focusRequester) }
    }
}

@Composable
fun DeviceItem(vm: DeviceSettingsViewModel, device: Device, focusRequester: FocusRequester) {
    // Read on each composition of the row, so the relative last-used text only changes when the
    // row recomposes.
    val now = clock()
    Column(Modifier.fillMaxWidth().testTag("d-device:" + device.id)) {
        // A row whose id matches renamingDeviceId shows the editor instead of the summary.
        if (vm.renamingDeviceId.value == device.id) {
            // Remembered inside this branch, so a fresh requester exists each time the editor
            // enters composition, and the effect below focuses it once.
            val nameFocus = remember { FocusRequester() }
            // The field shows vm.nameInput and sends edits to updateNameDraft; both the keyboard
            // Done action and the Save button call saveName for this device.
            TextInput(
                Words.line(R.string.d_set_device_name),
                vm.nameInput,
                { vm.updateNameDraft(it) },
                focusRequester = nameFocus,
                onDone = { vm.saveName(device) }
            )
            Spacer(Modifier.height(scaledDp(12)))
            Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(14))) {
                // Both buttons are disabled while a save is in progress.
                ActionButton(
                    text = Words.line(R.string.d_set_save),
                    style = ActionButtonStyle.PRIMARY,
                    enabled = !vm.isSaving(),
                    onClick = { vm.saveName(device) }
                )
                ActionButton(
                    text = Words.line(R.string.d_set_cancel),
                    enabled = !vm.isSaving(),
                    onClick = { vm.cancelRename() }
                )
            }
            LaunchedEffect(Unit) { nameFocus.requestFocus() }
        } else {
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = scaledDp(88))
                    .padding(vertical = scaledDp(8)),
                horizontalArrangement = Arrangement.spacedBy(scaledDp(14)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val thisDevice = if (device.current) Words.line(R.string.dorvonor_ui_set_this_device) else null
                // A registeredAt of zero or less counts as unknown and the added part is dropped.
                val added = if (device.registeredAt > 0L) {
                    Words.formatLine(
                        R.string.d_set_added,
                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(device.registeredAt))
                    )
                } else {
                    null
                }
                val lastUsed = if (device.lastSeenAt > 0L) {
                    // floorDiv by 86,400,000 ms gives whole days rounded down: 36 hours ago gives
                    // 1 (yesterday), 49 hours gives 2; a lastSeenAt later than now gives a
                    // negative count, which the first branch shows as today.
                    val days = Math.floorDiv(now - device.lastSeenAt, 86_400_000L).toInt()
                    val ago = when {
                        days <= 0 -> UiText(R.string.d_set_today)
                        days == 1 -> UiText(R.string.d_set_yesterday)
                        else -> UiText(R.plurals.d_set_days_ago, listOf(days), days)
                    }
                    Words.formatLine(R.string.d_set_last_used, resolveText(ago))
                } else {
                    null
                }
                // Only the non-null parts are joined with a middle dot, so the subtitle is empty
                // when all three are missing.
                SectionTitle(
                    device.name,
                    listOfNotNull(thisDevice, added, lastUsed).joinToString(" · "),
                    Modifier.weight(1f)
                )
                // Only rename buttons in summary rows attach the shared focusRequester; editor
                // buttons do not.
                ActionButton(
                    text = Words.line(R.string.dorvonor_ui_set_rename),
                    enabled = !vm.isSaving(),
                    focusRequester = focusRequester,
                    label = Words.formatLine(R.string.d_set_rename_named, device.name),
                    onClick = { vm.startRename(device) }
                )
                // The current device never offers removal; otherwise removal is two-step:
                // requestRemove marks the row, which then shows confirm (removeDevice) and keep
                // (cancelRemove).
                if (device.current) {
                    Text(
                        Words.line(R.string.dorvonor_ui_set_this_device),
                        Words.textStyle(18, FontWeight.SemiBold, MutedTextColor),
                        Modifier.padding(horizontal = scaledDp(8)),
                        maxLines = 1
                    )
                } else if (vm.removingDeviceId.value == device.id) {
                    ActionButton(
                        text = Words.line(R.string.d_set_remove_confirm),
                        style = ActionButtonStyle.DANGER,
                        enabled = !vm.isSaving(),
                        label = Words.formatLine(R.string.d_set_remove_confirm_named, device.name),
                        onClick = { vm.removeDevice(device) }
                    )
                    ActionButton(
                        text = Words.line(R.string.d_set_keep),
                        enabled = !vm.isSaving(),
                        onClick = { vm.cancelRemove() }
                    )
                } else {
                    // Removal stays off while saving or when a non-exempt allowance has nothing left.
                    val allowance = vm.deviceList()?.allowance
                    // A null allowance, for example when no device list is loaded, leaves removal
                    // enabled.
                    val canRemove = !vm.isSaving() &&
                        (allowance == null || allowance.exempt || allowance.remaining > 0)
                    ActionButton(
                        text = Words.line(R.string.d_set_remove),
                        enabled = canRemove,
                        label = Words.formatLine(R.string.d_set_remove_named, device.name),
                        onClick = { vm.requestRemove(device) }
                    )
                }
            }
        }
    }
}

@Composable
fun AppearanceSection(vm: DeviceSettingsViewModel) {
    SectionHeader(Words.line(R.string.dorvonor_ui_set_appearance), "appearance", Modifier) {
        AppearanceOptions(vm)
    }
}

@Composable
fun PlaybackSection(vm: DeviceSettingsViewModel) {
    // The player options are read here and handed with the view model to PlaybackOptions.
    val opts = vm.playerOptions
    SectionHeader(Words.line(R.string.dorvonor_ui_set_playback), "player", Modifier) {
        PlaybackOptions(opts, vm)
    }
}

@Composable
fun NotificationsSection(vm: DeviceSettingsViewModel) {
    SectionHeader(Words.line(R.string.dorvonor_ui_set_notifications), "notifications", Modifier) {
        NotificationOptions(vm)
    }
}

/** A row that shifts a timing offset earlier or later, shown in seconds. */
@Composable
fun TimingRow(label: String, name: String, offsetMs: Long, onChange: (Long) -> Unit) {
    val seconds = offsetMs / 1000.0
    // Locale.ROOT fixes the decimal point and only positives get an explicit plus, since negatives
    // already format with a minus: 1500 shows as +1.5 s, -200 as -0.2 s, 0 as 0.0 s.
    val offsetLabel = (if (offsetMs > 0L) "+" else "") + "%.1f s".format(Locale.ROOT, seconds)
    // The spoken amount uses the device's first locale and the absolute value, because direction
    // is carried by the earlier or later wording: -1500 gives 1.5.
    val amount = "%.1f".format(LocalConfiguration.current.locales.get(0), Math.abs(seconds))
    // Zero reads as in time, positive as later by, negative as earlier by.
    val description = if (offsetMs == 0L) {
        Words.line(R.string.dorvonor_entry_player_timing_in_time)
    } else if (offsetMs > 0L) {
        Words.formatLine(R.string.dorvonor_entry_player_timing_later_by, name, amount)
    } else {
        Words.formatLine(R.string.dorvonor_entry_player_timing_earlier_by, name, amount)
    }
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = scaledDp(88)),
        horizontalArrangement = Arrangement.spacedBy(scaledDp(14)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        SectionTitle(label, description, Modifier.weight(1f))
        // Each press shifts the offset by 100 ms; TimingRow applies no limit, so any range is left
        // to onChange.
        ActionButton(
            text = "\u2212",
            label = Words.formatLine(R.string.dorvonor_entry_player_timing_earlier, label),
            onClick = { onChange(offsetMs - 100L) }
        )
        Text(
            offsetLabel,
            Words.textStyle(22, FontWeight.SemiBold, lineHeight = 30),
            Modifier.width(scaledDp(110)),
            textAlign = TextAlign.Center
        )
        ActionButton(
            text = "+",
            label = Words.formatLine(R.string.dorvonor_entry_player_timing_later, label),
            onClick = { onChange(offsetMs + 100L) }
        )
        // Reset is disabled when the offset is already zero.
        ActionButton(
            text = Words.line(R.string.dorvonor_entry_player_reset),
            enabled = offsetMs != 0L,
            onClick = { onChange(0L) }
        )
    }
}

@Composable
fun AboutSection() {
    Column(verticalArrangement = spacing(6)) {
        // The localized labels and fixed contact text are joined into a single Text, so they read
        // as one item.
        Text(
            Words.line(R.string.dorvonor_ui_bill_questions) + " support@tvapp.example · " +
                Words.line(R.string.d_set_terms) + ": tvapp.example/terms · " +
                Words.line(R.string.d_set_privacy) + ": tvapp.example/privacy",
            Words.textStyle(18, color = MutedTextColor, lineHeight = 26)
        )
        val version = appVersion()
        // The version line appears only when appVersion() returns a non-empty string.
        if (version.isNotEmpty()) {
            Text(
                Words.formatLine(R.string.d_set_version, version),
                Words.textStyle(16, color = FaintTextColor, lineHeight = 22)
            )
        }
    }
}
