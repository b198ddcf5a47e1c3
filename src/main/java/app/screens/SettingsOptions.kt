/*
 * Builds the settings screen's model and the cards that draw its sections from that model's state.
 * settingsHolder wires a DeviceSettingsViewModel to the open profile's account and starts its
 * loading before handing it over in a ViewModelHolder. Each card reads the model's values and
 * sends every button to one of its methods. The account card switches between a single delete
 * button and a confirmation form on sheetOpen. The palette and subtitle rows mark as selected the
 * one option that equals the current value.
 */
package app.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.account.DeviceSettingsViewModel
import app.account.PlayCloseTask
import app.account.RefreshCoroutine
import app.account.Words
import app.entry2.EntryScreens.showTextInput
import app.fonts.FontResultNode
import app.player.ProfileState2
import app.theme.ThemePalette
import app.theme.scaledDp
import app.ui.ColorPalette
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.PlayerOptions
import tv.dorvonor.tv.R

/** What the settings screen keeps across recompositions (ViewModelHolder): its model, which starts loading at once, and its scroll. */
fun settingsHolder(services: ProfileState2, context: Context): ViewModelHolder {
    // The model, the font node and the sign-out lambda all work on this one account object.
    val account = services.repository.account
    // The trailing lambda gives the model a way to call account.signedOut() on the account it was
    // built for.
    val viewModel = DeviceSettingsViewModel(
        FontResultNode(account.dorvonor, account.chat),
        account,
        PlayCloseTask(context),
        services.scope,
    ) { account.signedOut() }
    // Launched on the services' scope, so this coroutine's lifetime follows that scope rather than
    // the holder's.
    services.scope.launch(block = RefreshCoroutine(viewModel, 0))
    // The first load starts here, before the holder is returned, so the screen's first composition
    // already has a load under way.
    viewModel.reload()
    return ViewModelHolder(viewModel)
}

/** The back button at the top of a screen. */
@Composable
fun BackButton(onBack: () -> Unit) {
    // Uses the PIN entry screen's back label.
    actionButton(stringResource(R.string.dorvonor_entry_pin_back), onClick = onBack)
}

/** The account card: the handle and its change, sign-out, and deleting the account behind a confirmation. */
@Composable
fun ColumnScope.AccountOptions(vm: DeviceSettingsViewModel, services: ProfileState2) {
    // While currentHandle is null the current-handle line is left out.
    vm.currentHandle?.let { styledText(stringResource(R.string.d_set_handle_current, it)) }
    // The field's Done key and the change button below both call submitHandle.
    showTextInput(stringResource(R.string.d_set_handle_new), vm.handleInput, PlayerError(vm, 0), onDone = vm::submitHandle)
    errorDetails(vm.handleError)
    // Disabled while submitting is true, so a second change cannot start while one is in flight.
    actionButton(stringResource(R.string.d_set_handle_change), enabled = !vm.submitting, onClick = vm::submitHandle)
    verticalSpacer()
    // Sign-out is disabled while isSaving() reports a save in progress.
    actionButton(stringResource(R.string.d_set_sign_out), enabled = !vm.isSaving(), onClick = vm::signOut)
    // While the sheet is closed, only the delete button is drawn and the function returns. The
    // confirmation fields below appear only after the sheet opens.
    if (!vm.sheetOpen.value) {
        actionButton(stringResource(R.string.d_set_delete_account), style = ButtonStyle.DANGER, onClick = ProfileActions(vm, 4))
        return
    }
    // The confirmation form has three parts: the password field, the typed word field and the
    // understood toggle.
    showTextInput(stringResource(R.string.dorvonor_password), vm.deletePassword.value, PlayerError(vm, 1), isPassword = true)
    showTextInput(stringResource(R.string.d_set_delete_word), vm.deleteTypedWord.value, PlayerError(vm, 2))
    toggleRow(stringResource(R.string.d_set_delete_understood), null, vm.deleteUnderstood.value, onChange = ProfileActions(vm, 5))
    // Any failure from the delete is shown under the form.
    errorDetails(vm.deleteError.value)
    Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(14))) {
        // Confirm is disabled while a save runs; cancel stays enabled and closes the sheet.
        actionButton(stringResource(R.string.d_set_delete_confirm), style = ButtonStyle.DANGER, enabled = !vm.isSaving(), onClick = vm::deleteAccount)
        actionButton(stringResource(R.string.d_set_cancel), onClick = vm::closeSheet)
    }
}

/** The palette: automatic, night or room (SettingsCardLambda tag 0). */
@Composable
fun ColumnScope.AppearanceOptions(vm: DeviceSettingsViewModel) {
    styledText(stringResource(R.string.dorvonor_set_brand_hint))
    // A palette that is still null counts as AUTO, so exactly one of the three buttons is marked
    // as selected.
    val current = ThemePalette.state.value ?: ColorPalette.AUTO
    Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(14))) {
        for ((palette, label) in listOf(
            ColorPalette.AUTO to R.string.dorvonor_set_brand_auto,
            ColorPalette.NIGHT to R.string.dorvonor_set_brand_night,
            ColorPalette.ROOM to R.string.dorvonor_set_brand_room,
        )) {
            // Each button passes its own palette to the model. The selected mark moves only once
            // ThemePalette.state changes.
            actionButton(stringResource(label), selected = palette == current) { vm.setPalette(palette) }
        }
    }
}

/** The subtitle size and the audio and subtitle timing, kept on this device (PlayerOptionsUpdater). */
@Composable
fun ColumnScope.PlaybackOptions(opts: PlayerOptions.Values, vm: DeviceSettingsViewModel) {
    styledText(stringResource(R.string.d_set_subtitle_size))
    Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(14))) {
        // These size strings are compared with opts.size. If the stored size is none of the four,
        // no button is marked.
        for ((size, label) in listOf("small" to R.string.f_small, "medium" to R.string.f_medium, "large" to R.string.f_large, "xlarge" to R.string.f_xlarge)) {
            // The copy changes only the size, so the timing offsets in opts are kept.
            actionButton(stringResource(label), selected = opts.size == size) { vm.updatePlayerOptions(opts.copy(size = size)) }
        }
    }
    val audio = stringResource(R.string.f_audio)
    // Each updater is given the opts of this composition. Tag 0 goes with the audio row and tag 1
    // with the subtitles row.
    TimingRow(audio, audio, opts.audioOffsetMs, PlayerOptionsUpdater(vm, opts, 0))
    val subtitles = stringResource(R.string.f_subtitles)
    TimingRow(subtitles, subtitles, opts.subtitleOffsetMs, PlayerOptionsUpdater(vm, opts, 1))
}

/** News and offers by e-mail; essential e-mails always go out. */
@Composable
fun ColumnScope.NotificationOptions(vm: DeviceSettingsViewModel) {
    // marketing is a nullable Boolean. While it is null the toggle shows off and is disabled; it
    // is also disabled while a save runs.
    val marketing = vm.marketing.value
    toggleRow(stringResource(R.string.d_set_marketing), null, marketing == true, enabled = marketing != null && !vm.marketingSaving.value, onChange = vm::toggleMarketing)
    // The essential row is always on and read-only, and its change handler does nothing.
    toggleRow(stringResource(R.string.d_set_essential), null, true, readOnly = true) {}
}
