/*
 * Draws the Me screen from a SocialViewModel as one scrolling column of sections. Each section
 * comes from one of the model's state values and is left out while that value is null or empty. On
 * first composition for a given model, a LaunchedEffect starts the loads and the periodic refresh.
 * People, requests, invites and saved titles each become actionRow buttons whose spoken
 * description names the action and the person. Each continue-watching row fetches its own title
 * from the catalogue. The private helpers at the end lay out rows and progress bars and turn Words
 * into strings.
 */
package app.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import app.account.ProfileHelper
import app.model.Title
import app.navigation.LocalNavigator
import app.theme.scaledDp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import tv.dorvonor.core.net.Item
import tv.dorvonor.core.net.PresenceKind
import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.joinableRoom
import tv.dorvonor.core.net.presenceKind
import tv.dorvonor.core.ui.Dorvonor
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
    /**
     * MeScreen is keyed on the model: a different vm gets a fresh holder and restarts the effect.
     */
    @JvmStatic
    @Composable
    fun MeScreen(viewModel: SocialViewModel) {
        val vm = viewModel
        // The screen's own state: its scroll (StateHolder2).
        val holder = remember(vm) { StateHolder2(vm) }
        // The effect runs once per vm and is cancelled when the screen leaves composition.
        LaunchedEffect(vm) {
            // This dispatcher runs to completion inside the effect before any of the launches
            // below start.
            ActionDispatcher(vm, 0)()
            // The three loads are launched on vm.scope, not on the effect's scope, so they run
            // side by side and follow the model's scope rather than the effect's.
            vm.scope.launch { LoadSocialDataJob(0, vm).run() }
            vm.scope.launch { LoadSocialDataJob(1, vm).run() }
            vm.scope.launch { LoadSocialDataJob(2, vm).run() }
            // This refresh is launched on vm.scope, unlike the kind 0 refresh below, which runs in
            // the effect itself.
            vm.scope.launch { PeriodicRefresh(vm, 1)(this) }
            // The periodic reload stops when the screen goes.
            PeriodicRefresh(vm, 0)(this)
        }
        // The padding comes after verticalScroll, so the 48 dp margin scrolls together with the
        // content.
        Column(
            Modifier.fillMaxSize().verticalScroll(holder.b).padding(48.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val me = vm.profile.value
            // The header stays in place as an empty line until the profile loads; after that it
            // shows the handle with an @ in front.
            header(if (me == null) "" else "@" + me.handle)
            if (me != null) {
                AppText(stringResource(if (me.privateMode) R.string.d_me_private else R.string.d_me_public), textStyle(16))
                // The toggle is disabled while "privacy" is among vm.pendingIds. The title and the
                // spoken description use the same string.
                actionRow(stringResource(R.string.d_me_private_mode), stringResource(R.string.d_me_private_mode), enabled = "privacy" !in vm.pendingIds, onClick = PrivacyActions(vm, 0))
            }
            vm.message.value?.let { AppText(words(it), textStyle(16)) }

            // The label is read here because stringResource is composable and the semantics lambda
            // below is not.
            val label = stringResource(R.string.d_me_search_people)
            // Typing only writes searchInput; the search runs only on the keyboard's search
            // action.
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
            // friends is null until it has loaded; the sets below are then empty, so every search
            // result gets the add button.
            val friends = vm.friends.value
            // Each result as PersonActionButton draws it: a friend or a sent request is a label, an incoming
            // request is accepted, anyone else can be added.
            val friendIds = friends?.friends.orEmpty().map { it.userId }.toSet()
            val sentIds = friends?.outgoing.orEmpty().map { it.who.userId }.toSet()
            // Each incoming request is keyed by its sender's user id and holds the request's id,
            // which the accept button passes on.
            val incoming = LinkedHashMap(friends?.incoming.orEmpty().associate { it.who.userId to it.id })
            // No results are drawn while searchResults is null.
            vm.searchResults.value?.forEach { person ->
                personRow(person) {
                    // The branches are tested in order. An id found both in friendIds and in
                    // incoming shows the "friends" label, not accept.
                    when (person.userId) {
                        in friendIds -> AppText(stringResource(R.string.dorvonor_ui_me_friends), textStyle(20))
                        in sentIds -> AppText(stringResource(R.string.dorvonor_entry_me_request_sent), textStyle(20))
                        in incoming -> actionRow(stringResource(R.string.dorvonor_entry_me_accept), stringResource(R.string.d_me_accept_named, person.personName())) { vm.sendFriendRequest(person, incoming.getValue(person.userId)) }
                        else -> actionRow(stringResource(R.string.dorvonor_entry_me_add_friend), stringResource(R.string.d_me_add_named, person.personName()), onClick = FriendToggleAction(vm, person, 0))
                    }
                }
            }

            // Retry is shown whenever friendsError is set, even if an earlier friends list is
            // still drawn below it.
            if (vm.friendsError.value) actionRow(stringResource(R.string.dorvonor_c_retry), stringResource(R.string.dorvonor_c_retry), onClick = PrivacyActions(vm, 3))
            if (friends != null) {
                SectionTitle(stringResource(R.string.dorvonor_ui_me_friends))
                // Accept and decline use the same FriendRequestAction with tags 0 and 1; withdraw
                // on outgoing requests uses tag 2.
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
                        // For user "u7", asking is true when confirmKey is "remove:u7". The remove
                        // button then shows its asking labels and Join is hidden.
                        val asking = vm.confirmKey.value == "remove:" + person.userId
                        // The friend's presence (PersonActionsContent): in a room, a Join button opens it.
                        val presence = vm.suggestions.value[person.userId]
                        // A null room hides Join.
                        val roomId = joinableRoom(presence)
                        if (roomId != null && !asking) {
                            // For a friend who is watching, the description also names the title,
                            // or an empty string when the title is null.
                            val named = if (presenceKind(presence) == PresenceKind.WATCHING) stringResource(R.string.d_me_join_watching, person.personName(), presence!!.title ?: "")
                            else stringResource(R.string.d_me_join_named, person.personName())
                            // The click passes the room id to vm.eventLog.
                            actionRow(stringResource(R.string.d_me_join), named) { vm.eventLog(roomId) }
                        }
                        // The label and the description both switch with asking, so the second
                        // press is read out differently from the first.
                        actionRow(stringResource(if (asking) R.string.d_me_remove_ask else R.string.d_me_remove),
                            stringResource(if (asking) R.string.d_me_remove_again else R.string.d_me_remove_named, person.personName()), onClick = FriendToggleAction(vm, person, 1))
                    }
                }
            }

            // The invites heading appears only when there is at least one invite.
            if (vm.items.value.isNotEmpty()) SectionTitle(stringResource(R.string.d_me_invites))
            vm.items.value.forEach { invite ->
                personRow(invite.from) {
                    // Accept opens the invite's room; decline removes the invite.
                    actionRow(stringResource(R.string.d_me_join), stringResource(R.string.d_me_join_named, invite.from.personName()), onClick = RoomInviteAction(vm, invite, 0))
                    actionRow(stringResource(R.string.dorvonor_entry_me_decline), stringResource(R.string.d_me_decline_invite_named, invite.from.personName()), onClick = RoomInviteAction(vm, invite, 1))
                }
            }

            // The profile's continue watching (recent) and saved titles (pinned).
            if (vm.recent.value.isNotEmpty()) SectionTitle(stringResource(R.string.dorvonor_ui_me_continue))
            // Each progress entry gets its own recentRow, which loads its title independently of
            // the others.
            vm.recent.value.forEach { progress -> recentRow(vm, progress) }
            if (vm.pinned.value.isNotEmpty()) SectionTitle(stringResource(R.string.dorvonor_ui_detail_saved))
            // The navigator is read here because the click lambdas below are not composable.
            val navigator = LocalNavigator.current
            vm.pinned.value.forEach { saved ->
                val ago = ProfileHelper.relativeTimeLabel(saved.listedAt, System.currentTimeMillis())
                // A click opens a Title route built from the saved entry's type and id.
                actionRow(saved.name, saved.name + " · " + stringResource(ago.res, *ago.args.toTypedArray())) { navigator.store.open(Title(saved.type, saved.id)) }
            }
        }
    }

    /**
     * The screen heading: 32 design pixels, bold.
     */
    @Composable
    fun header(title: String) {
        AppText(title, textStyle(32, FontWeight.Bold))
    }

    /**
     * A section heading: 24 design pixels, semi-bold.
     */
    @Composable
    fun SectionTitle(name: String) {
        AppText(name, textStyle(24, FontWeight.SemiBold))
    }

    /** A button whose [subtitle] says what it does to whom. */
    @Composable
    fun actionRow(title: String, subtitle: String, enabled: Boolean = true, focusRequester: FocusRequester? = null, modifier: Modifier = Modifier, onClick: () -> Unit) {
        // The caller's modifier comes first and the description is appended to it. Every row is 48
        // high with 18-size text.
        AppButton(title, modifier.semantics { contentDescription = subtitle }, height = 48f, fontSize = 18f, enabled = enabled, focusRequester = focusRequester, onClick = onClick)
    }

    /** A title with how far it was watched ([progress], 0..1); clicking opens it. */
    @Composable
    fun itemRow(item: Item, title: String, progress: Float?, onClick: () -> Unit) {
        // The row has a fixed scaled width of 420 design pixels, so the bar underneath matches the
        // button's width.
        Column(Modifier.width(scaledDp(420))) {
            actionRow(title, item.name, onClick = onClick)
            // No bar is drawn when progress is null.
            if (progress != null) {
                Box(Modifier.fillMaxWidth().height(scaledDp(6)).background(LocalAppColors.current.surface)) {
                    // coerceIn clamps the fill: 1.3 draws a full bar and -0.1 draws an empty one.
                    Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(scaledDp(6)).background(LocalAppColors.current.accent))
                }
            }
        }
    }

    /** A continue-watching entry: its title is read from the catalogue, then drawn with [itemRow]. */
    @Composable
    private fun recentRow(vm: SocialViewModel, progress: Progress) {
        val navigator = LocalNavigator.current
        // The fetch restarts when progress changes. The title stays null until it loads, and stays
        // null on failure, in which case nothing is drawn.
        val title by produceState<tv.dorvonor.core.net.Title?>(null, progress) {
            val dorvonor = vm.repository.account.dorvonor
            value = runCatching { vm.repository.io { dorvonor.catalogue.title(progress.type, progress.id, vm.profileId, Dorvonor.lang()) } }.getOrNull()
        }
        // With position 1800 and duration 3600 the bar is half full. A duration of 0 gives no bar
        // and avoids dividing by zero.
        title?.let { itemRow(it.item, it.item.name, if (progress.duration > 0.0) (progress.position / progress.duration).toFloat() else null) { navigator.openTitle(it) } }
    }

    @Composable
    private fun personRow(person: PublicProfile, actions: @Composable () -> Unit) {
        // The name and the row's actions sit on one line, centred vertically.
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
        // With a count set, the plural form for that count is chosen, for example 3 friends;
        // otherwise the plain string is formatted with the same args.
        return if (w.count != null) resources.getQuantityString(w.res, w.count, *args) else resources.getString(w.res, *args)
    }
}
