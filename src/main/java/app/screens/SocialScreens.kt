package app.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.account.LoadSocialDataJob
import app.account.SocialViewModel
import app.account.Words
import app.theme.LocalAppColors
import app.theme.textStyle
import app.ui.AppButton
import app.ui.AppText
import kotlinx.coroutines.launch
import tv.dorvonor.core.net.FriendRequest
import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.core.net.personName
import tv.dorvonor.tv.R

/** The Me screen: the account, people search, friends and their requests, and the room invites. */
object SocialScreens {
    @JvmStatic
    @Composable
    fun MeScreen(viewModel: SocialViewModel) {
        val vm = viewModel
        LaunchedEffect(vm) {
            vm.scope.launch { LoadSocialDataJob(0, vm).run() }
            vm.scope.launch { LoadSocialDataJob(1, vm).run() }
            vm.scope.launch { PeriodicRefresh(vm, 1)(this) }
            // The periodic reload stops when the screen goes.
            PeriodicRefresh(vm, 0)(this)
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(48.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val me = vm.profile.value
            header(if (me == null) "" else "@" + me.handle)
            if (me != null) {
                AppText(stringResource(if (me.privateMode) R.string.d_me_private else R.string.d_me_public), textStyle(16))
                actionRow(stringResource(R.string.d_me_private_mode), stringResource(R.string.d_me_private_mode), enabled = "privacy" !in vm.pendingIds, onClick = PrivacyActions(vm, 0))
            }
            vm.message.value?.let { AppText(words(it), textStyle(16)) }

            val label = stringResource(R.string.d_me_search_people)
            BasicTextField(
                value = vm.searchInput.value,
                onValueChange = { vm.searchInput.value = it },
                modifier = Modifier.fillMaxWidth().background(LocalAppColors.current.surface, RectangleShape).padding(14.dp)
                    .semantics { contentDescription = label },
                textStyle = textStyle(18, color = LocalAppColors.current.text),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { PrivacyActions(vm, 1)() }),
            )
            val friends = vm.friends.value
            vm.searchResults.value?.forEach { person ->
                val known = friends != null && (friends.friends + friends.outgoing.map { it.who } + friends.incoming.map { it.who })
                    .any { it.userId == person.userId }
                personRow(person) {
                    if (!known) actionRow(stringResource(R.string.dorvonor_entry_me_add_friend), stringResource(R.string.d_me_add_named, person.personName()), onClick = FriendToggleAction(vm, person, 0))
                }
            }

            if (vm.friendsError.value) actionRow(stringResource(R.string.dorvonor_c_retry), stringResource(R.string.dorvonor_c_retry), onClick = PrivacyActions(vm, 3))
            if (friends != null) {
                SectionTitle(stringResource(R.string.dorvonor_ui_me_friends))
                friends.incoming.forEach { request ->
                    requestRow(request) {
                        actionRow(stringResource(R.string.dorvonor_entry_me_accept), stringResource(R.string.d_me_accept_named, request.who.personName()), onClick = FriendRequestAction(0, vm, request))
                        actionRow(stringResource(R.string.dorvonor_entry_me_decline), stringResource(R.string.d_me_decline_named, request.who.personName()), onClick = FriendRequestAction(1, vm, request))
                    }
                }
                friends.outgoing.forEach { request ->
                    requestRow(request) {
                        actionRow(stringResource(R.string.dorvonor_entry_me_withdraw), stringResource(R.string.d_me_withdraw_named, request.who.personName()), onClick = FriendRequestAction(2, vm, request))
                    }
                }
                friends.friends.forEach { person ->
                    personRow(person) {
                        val asking = vm.confirmKey.value == "remove:" + person.userId
                        actionRow(stringResource(if (asking) R.string.d_me_remove_ask else R.string.d_me_remove),
                            stringResource(if (asking) R.string.d_me_remove_again else R.string.d_me_remove_named, person.personName()), onClick = FriendToggleAction(vm, person, 1))
                    }
                }
            }

            if (vm.items.value.isNotEmpty()) SectionTitle(stringResource(R.string.d_me_invites))
            vm.items.value.forEach { invite ->
                personRow(invite.from) {
                    // Accept opens the invite's room; decline removes the invite.
                    actionRow(stringResource(R.string.d_me_join), stringResource(R.string.d_me_join_named, invite.from.personName()), onClick = RoomInviteAction(vm, invite, 0))
                    actionRow(stringResource(R.string.dorvonor_entry_me_decline), stringResource(R.string.d_me_decline_invite_named, invite.from.personName()), onClick = RoomInviteAction(vm, invite, 1))
                }
            }
        }
    }

    @Composable
    fun header(title: String) {
        AppText(title, textStyle(32, FontWeight.Bold))
    }

    @Composable
    fun SectionTitle(name: String) {
        AppText(name, textStyle(24, FontWeight.SemiBold))
    }

    /** A button whose [subtitle] says what it does to whom. */
    @Composable
    fun actionRow(title: String, subtitle: String, enabled: Boolean = true, focusRequester: FocusRequester? = null, modifier: Modifier = Modifier, onClick: () -> Unit) {
        AppButton(title, modifier.semantics { contentDescription = subtitle }, height = 48f, fontSize = 18f, enabled = enabled, focusRequester = focusRequester, onClick = onClick)
    }

    @Composable
    private fun personRow(person: PublicProfile, actions: @Composable () -> Unit) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AppText(person.personName(), textStyle(20))
            actions()
        }
    }

    @Composable
    private fun requestRow(request: FriendRequest, actions: @Composable () -> Unit) = personRow(request.who, actions)

    @Composable
    private fun words(w: Words): String {
        val resources = LocalContext.current.resources
        val args = w.args.toTypedArray()
        return if (w.count != null) resources.getQuantityString(w.res, w.count, *args) else resources.getString(w.res, *args)
    }
}
