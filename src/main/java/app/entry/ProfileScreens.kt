/*
 * Shows profile management for an account. Two manage entry points build a ProfilesViewModel,
 * start its avatar load and hand it to manageProfiles. manageProfiles shows the profile list or,
 * while vm.selectedId is set, the editor in its place. The editor changes the draft vm.data
 * through ProfileFieldSetter, DeferredAction and updateDraft, and swaps itself for the region list
 * through a local flag. Saving, cancelling, deleting, adding and the PIN actions are
 * ActionDispatcher and ActionLambda codes on the same view model; its busy, message, pinError and
 * dialog values decide which buttons are enabled and which texts show.
 */
package app.entry

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.account.PickerOptions
import app.account.ProfilesViewModel
import app.account.loadAvatars
import app.entry2.EntryScreens.showTextInput
import app.messages.localized
import app.player.AccountViewModel
import app.player.SessionStates
import app.profiles.ProfileAvatar
import app.screens.ActionDispatcher
import app.theme.LocalAppColors
import app.theme.scaledDp
import app.theme.textStyle
import app.ui.AppButton
import app.ui.AppText
import app.ui.tvClickable
import tv.dorvonor.core.net.Avatar
import tv.dorvonor.core.net.Profile
import tv.dorvonor.tv.R
import app.player2.DeferredAction

/** Profile management: the list of the account's profiles and the editor (name, avatar, colour, region, PIN, delete). */
object ProfileScreens {

    /** Management opened over the profile picker (the Manage pending state); Done and Back return to the picker. */
    @Composable
    fun manage(account: AccountViewModel, profiles: List<Profile>) {
        // A scope tied to this composition; its coroutines are cancelled when management leaves
        // the composition.
        val scope = rememberCoroutineScope()
        // remember has no keys, so the view model is built once with the first profiles list, and
        // a later call with another list keeps it. Lists it reports go to
        // SessionStates.updateProfiles, and its second callback calls account.retryStartup().
        val vm = remember {
            ProfilesViewModel(account.account, profiles, scope, { SessionStates.updateProfiles(account, it) }, { account.retryStartup() })
        }
        // Keyed on vm, so the avatars load once per view model rather than on every recomposition.
        LaunchedEffect(vm) { vm.loadAvatars() }
        // Done restores the account session; adding uses ActionLambda code 0, the same as the
        // route variant.
        manageProfiles(vm, { account.restoreSession() }, ActionLambda(vm, 0) as () -> Unit)
    }

    /** Management opened as the open profile's route (/profiles/manage); Done and Back return to the previous route. */
    @Composable
    fun manage(session: app.player.ProfileState2) {
        val account = session.repository.account
        // Unlike the overlay variant, this one runs in session.scope, ignores list updates and
        // calls account.signedOut() as its second callback.
        val vm = remember { ProfilesViewModel(account, session.profiles, session.scope, {}, { account.signedOut() }) }
        LaunchedEffect(vm) { vm.loadAvatars() }
        manageProfiles(vm, { session.navigateBack() }, ActionLambda(vm, 0) as () -> Unit)
    }

    /** The list, or the editor while a profile (or a new one) is selected. */
    @Composable
    fun manageProfiles(vm: ProfilesViewModel, onDone: () -> Unit, onAdd: () -> Unit) {
        val colors = LocalAppColors.current
        Box(
            Modifier.fillMaxSize().background(colors.background, RectangleShape).testTag("manage-profiles"),
            contentAlignment = Alignment.TopCenter,
        ) {
            // While a profile is selected, the editor replaces the whole list. Returning from the
            // Box keeps the list, its focus requester and its focus effect out of the composition.
            if (vm.selectedId != null) {
                profileEditor(vm)
                return@Box
            }
            Column(
                Modifier.padding(top = scaledDp(96)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(scaledDp(32)),
            ) {
                AppText(stringResource(R.string.dorvonor_prof_manage), textStyle(56, FontWeight.Bold, lineHeight = 64))
                showNotice(vm)
                showErrorText(vm.message?.let { localized(it) })
                // Handed only to the first card below.
                val first = remember { FocusRequester() }
                Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(48))) {
                    vm.list.forEachIndexed { i, profile ->
                        profileCard(profile, if (i == 0) first else null) { vm.beginEdit(profile) }
                    }
                    val add = stringResource(R.string.dorvonor_entry_add_profile)
                    // The add tile is focusable and clickable without a focus requester; its text
                    // is both the caption and the tile's announced label.
                    Column(
                        Modifier.tvClickable(null, add, onClick = onAdd),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            Modifier.size(scaledDp(160)).clip(CircleShape).background(Color(0x1FFFFFFF), RectangleShape),
                            contentAlignment = Alignment.Center,
                        ) { AppText("+", textStyle(72, FontWeight.Bold)) }
                        Spacer(Modifier.height(scaledDp(16)))
                        AppText(add, textStyle(26, color = colors.secondaryText))
                    }
                }
                AppButton(stringResource(R.string.dorvonor_prof_done), onClick = onDone)
                // Runs each time the list enters the composition, including after the editor
                // closes, and puts focus on the first profile. With an empty list no node holds
                // first, so requestFocus throws, and runCatching drops that failure.
                LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
            }
        }
    }

    /** One profile in the list; its label says when it is locked with a PIN. */
    @Composable
    fun profileCard(profile: Profile, focusRequester: FocusRequester?, onClick: () -> Unit) {
        // The focus state drives the look: while the card is focused, the avatar grows from 160 to
        // 176 scaled dp and the name turns bold.
        var focused by remember { mutableStateOf(false) }
        // Only the announced label mentions the PIN lock; the visible name stays plain.
        val label = if (profile.pinEnabled) stringResource(R.string.dorvonor_entry_locked_name, profile.name) else profile.name
        Column(
            Modifier.testTag("profile").tvClickable(focusRequester, label, onFocusChange = { focused = it.isFocused }, onClick = onClick),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProfileAvatar(profile, profile.name, if (focused) scaledDp(176) else scaledDp(160))
            Spacer(Modifier.height(scaledDp(16)))
            AppText(profile.name, textStyle(26, if (focused) FontWeight.Bold else FontWeight.Medium))
        }
    }

    /** The editor of the selected profile, or of a new one. */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun profileEditor(vm: ProfilesViewModel) {
        // Back closes the editor (unless a save runs) before it leaves the management screen.
        BackHandler(onBack = ActionLambda(vm, 1) as () -> Unit)
        // When profile is null, the title reads add-profile and the PIN and delete section below
        // is not drawn.
        val profile = vm.selectedProfile
        val draft = vm.data
        // Local to the editor: while true, the region list replaces the editor, and leaving the
        // editor resets the flag.
        var regions by remember { mutableStateOf(false) }
        if (regions) {
            // The region list's BackHandler is composed after this editor's, so Back closes the
            // list first and the editor only on a later press.
            regionPicker(vm) { regions = false }
            return
        }
        Column(
            Modifier.fillMaxWidth().padding(horizontal = scaledDp(160), vertical = scaledDp(48)).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(scaledDp(20)),
        ) {
            AppText(
                stringResource(if (profile == null) R.string.dorvonor_entry_add_profile else R.string.dorvonor_prof_edit),
                textStyle(48, FontWeight.Bold, lineHeight = 56),
            )
            showNotice(vm)
            // The name goes through ProfileFieldSetter code 0; codes 1 to 3 below set the current,
            // new and repeated PIN.
            showTextInput(stringResource(R.string.dorvonor_prof_name), draft.name, { ProfileFieldSetter(vm, 0)(it) })
            avatarPicker(vm, Modifier.fillMaxWidth())
            showSectionLabel(stringResource(R.string.dorvonor_prof_colour))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(scaledDp(16)), verticalArrangement = Arrangement.spacedBy(scaledDp(16))) {
                for (hex in PickerOptions.hexColours) {
                    // getValue throws if a palette hex has no name, so colourNames must have an
                    // entry for every hexColours value.
                    val name = stringResource(PickerOptions.colourNames.getValue(hex))
                    // Only the draft's colour is lowercased before comparing, so a stored
                    // "#AABBCC" matches a palette entry written "#aabbcc".
                    colourPicker(hex, draft.avatarColor?.lowercase() == hex, name, DeferredAction(20, vm, hex) as () -> Unit)
                }
            }
            showSectionLabel(stringResource(R.string.dorvonor_prof_region))
            val region = draft.homeRegion
            // Looks the code up in the sorted country list. A known code shows its country name,
            // an unknown code shows the raw code, and no region gives null, which becomes the none
            // text below.
            val regionName = region?.let { code -> PickerOptions.countryNamesSorted().firstOrNull { it.first == code }?.second ?: code }
            // selected is always false here, because this row only opens the region list and is
            // not one of the choices.
            optionRow(
                stringResource(R.string.dorvonor_prof_region_pick, regionName ?: stringResource(R.string.dorvonor_prof_region_none)),
                Modifier.fillMaxWidth(),
                selected = false,
                onClick = { regions = true },
            )
            showErrorText(vm.message?.let { localized(it) })
            Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(24))) {
                // Save is disabled while busy, but Cancel stays enabled.
                AppButton(stringResource(R.string.dorvonor_prof_save), primary = true, enabled = !vm.busy, onClick = ActionDispatcher(vm, 18) as () -> Unit)
                AppButton(stringResource(R.string.dorvonor_prof_cancel), onClick = ActionDispatcher(vm, 20) as () -> Unit)
            }
            if (profile != null) {
                showSectionLabel(stringResource(R.string.dorvonor_pin_label))
                // The current PIN is asked for only when the profile already has one, and the
                // Clear button likewise shows only then.
                if (profile.pinEnabled) {
                    showTextInput(stringResource(R.string.dorvonor_prof_pin_current), vm.currentPin, { ProfileFieldSetter(vm, 1)(it) },
                        isPassword = true, isNumber = true)
                }
                showTextInput(stringResource(R.string.dorvonor_prof_pin_new), vm.pin, { ProfileFieldSetter(vm, 2)(it) },
                    isPassword = true, isNumber = true)
                showTextInput(stringResource(R.string.dorvonor_prof_pin_repeat), vm.repeatPin, { ProfileFieldSetter(vm, 3)(it) },
                    isPassword = true, isNumber = true)
                showErrorText(vm.pinError?.let { localized(it) })
                Row(horizontalArrangement = Arrangement.spacedBy(scaledDp(24))) {
                    AppButton(stringResource(R.string.dorvonor_prof_pin_set), enabled = !vm.busy, onClick = ActionLambda(vm, 3) as () -> Unit)
                    if (profile.pinEnabled) {
                        AppButton(stringResource(R.string.dorvonor_prof_pin_clear), enabled = !vm.busy, onClick = ActionLambda(vm, 4) as () -> Unit)
                    }
                }
                // Delete stays disabled for the default profile and while a request runs.
                AppButton(stringResource(R.string.dorvonor_prof_delete), enabled = !vm.busy && !profile.isDefault, onClick = ActionDispatcher(vm, 19) as () -> Unit)
            }
        }
    }

    /** The avatars to choose from; choosing the chosen one again clears it. */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun avatarPicker(vm: ProfilesViewModel, modifier: Modifier) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(scaledDp(12))) {
            showSectionLabel(stringResource(R.string.dorvonor_prof_avatar))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(scaledDp(24))) {
                // Each avatar is marked by comparing its id with the draft's avatarId, not with
                // the saved profile's avatar.
                for (avatar in vm.selectedAvatars.value) {
                    // Choosing another avatar takes its background colour, or keeps the current one if it has none (DeferredAction 17).
                    avatarItem(avatar, vm.data.avatarId == avatar.id, DeferredAction(17, vm, avatar) as () -> Unit)
                }
            }
        }
    }

    /** One avatar: a plain placeholder disc in its colour with its name. */
    @Composable
    fun avatarItem(avatar: Avatar, selected: Boolean, onClick: () -> Unit) {
        val colors = LocalAppColors.current
        // A missing bgColor, or one that parseColor rejects with IllegalArgumentException (caught
        // by runCatching), falls back to the theme surface. For example, "#336699" gives that
        // colour and "not-a-colour" gives the surface colour.
        val colour = avatar.bgColor?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() } ?: colors.surface
        Column(
            Modifier.tvClickable(null, avatar.displayName, onClick = onClick),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The border is always in the modifier chain, with width 0 when not selected, so
            // selection only changes its width.
            Box(
                Modifier.size(scaledDp(96)).clip(CircleShape).background(colour, RectangleShape)
                    .border(scaledDp(if (selected) 6 else 0), Color.White, CircleShape)
            )
            AppText(avatar.displayName, textStyle(20, if (selected) FontWeight.Bold else FontWeight.Normal))
        }
    }

    /** One colour swatch of the palette. */
    @Composable
    fun colourPicker(hex: String, selected: Boolean, name: String, onClick: () -> Unit) {
        // Unlike avatarItem, the hex is parsed without a fallback, so every palette entry must be
        // a string android.graphics.Color.parseColor accepts. tvClickable comes last, so the
        // focusable area is the whole 64 dp disc.
        Box(
            Modifier.size(scaledDp(64)).clip(CircleShape)
                .background(Color(android.graphics.Color.parseColor(hex)), RectangleShape)
                .border(scaledDp(if (selected) 6 else 0), Color.White, CircleShape)
                .tvClickable(null, name, onClick = onClick)
        )
    }

    /** The home regions to choose from; choosing one closes the list. */
    @Composable
    fun regionPicker(vm: ProfilesViewModel, dismiss: () -> Unit) {
        BackHandler(onBack = dismiss)
        // Remembered for as long as the list stays open, so the sorted countries are built once
        // each time the list is opened.
        val items = remember { PickerOptions.countryNamesSorted() }
        Column(
            Modifier.fillMaxWidth().padding(horizontal = scaledDp(160), vertical = scaledDp(48)).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(scaledDp(8)),
        ) {
            showSectionLabel(stringResource(R.string.dorvonor_prof_region))
            for ((code, label) in items) {
                // The draft gets the picked code, not its name, before dismiss runs, so the editor
                // shows the new region when it returns.
                optionRow(label, Modifier.fillMaxWidth(), vm.data.homeRegion == code) {
                    vm.updateDraft(vm.data.copy(homeRegion = code))
                    dismiss()
                }
            }
        }
    }

    /** A row that can be chosen, marked when [selected]. */
    @Composable
    fun optionRow(text: String, modifier: Modifier, selected: Boolean, onClick: () -> Unit) {
        val colors = LocalAppColors.current
        var focused by remember { mutableStateOf(false) }
        val shape = RoundedCornerShape(scaledDp(16))
        // padding comes after tvClickable in the chain, so the padded area lies inside the
        // clickable, focusable box. The background turns white on focus, and the border takes the
        // accent colour when the row is selected.
        Box(
            modifier.clip(shape).background(if (focused) Color.White else colors.surface, shape)
                .border(scaledDp(2), if (selected) colors.accent else colors.border, shape)
                .tvClickable(null, text, onFocusChange = { focused = it.isFocused }, onClick = onClick)
                .padding(horizontal = scaledDp(24), vertical = scaledDp(16)),
        ) {
            // The text turns dark on the white focused background and stays white otherwise.
            AppText(text, textStyle(24, if (selected) FontWeight.Bold else FontWeight.Normal, if (focused) Color(0xFF111111) else Color.White))
        }
    }

    /**
     * Section headings for the editor and the region list, in the theme's secondary text colour.
     */
    @Composable
    fun showSectionLabel(name: String) {
        AppText(name, textStyle(28, FontWeight.SemiBold, LocalAppColors.current.secondaryText, lineHeight = 36))
    }

    /** The last save's notice ("Profile added", "PIN saved" ...), with the profile's name. */
    @Composable
    private fun showNotice(vm: ProfilesViewModel) {
        // Nothing is drawn when there is no dialog; otherwise the notice's own string and the
        // profile name fill the notice template.
        val notice = vm.dialog ?: return
        AppText(stringResource(R.string.dorvonor_prof_notice, stringResource(notice.res), notice.name), textStyle(24, lineHeight = 32))
    }
}
