/*
 * Shows a room's loading state, then the room itself: LoadingText resolves an invite token, and
 * RoomScreen joins the room through the session's RoomChatController and draws its members, chat,
 * invite code and call bar. RoomScreen never holds the room data itself. Joining, lifecycle events
 * and the session and chat watchers all increment the joinTick counter, and each recomposition
 * reads the engine's current session and chat state afresh. The join result gates most of the
 * rest: lifecycle forwarding, creation of the call surface and its attachment to the room store,
 * and the Watch and Send buttons.
 */
package app.player2

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import controller.CallSurface
import app.actions.RoomChatController
import play.RoomLine as MessageItem
import play.RoomPerson as MemberItem
import model.RoomChatState
import play.PlayTarget as WatchTarget
import profile.LocalProfileState
import app.pairing.QrCode
import app.theme.LocalAppColors
import app.theme.textStyle
import tv.dorvonor.core.R
import tv.dorvonor.core.room.ChatStore
import tv.dorvonor.core.ui.CallBar

/** Host that shows the call bar of the joined room. */
val LocalRoomStore = staticCompositionLocalOf { CallBarHost() }

/**
 * Shows centred status text for an invite token, switching to the link error when openInvite
 * returns false; nothing here resets that error for the same token.
 */
@Composable
fun LoadingText(token: String) {
    val profileState = LocalProfileState.current
    // Keyed on token, so a new token clears the error and the effect below runs again.
    val failed = remember(token) { mutableStateOf(false) }

    // Resolves the invite token; a link that can't be opened switches the message.
    LaunchedEffect(token) {
        if (!profileState.openInvite(token)) failed.value = true
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background, RectangleShape)
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(if (failed.value) R.string.room_err_link else R.string.dorvonor_loading),
            style = textStyle(size = 16.sp, color = LocalAppColors.current.muted),
        )
    }
}

/**
 * Back calls only onLeave, while Leave calls controller.leave() first, so only Leave tells the
 * controller to quit the room.
 */
@Composable
fun RoomScreen(roomId: String, onLeave: () -> Unit) {
    val profileState = LocalProfileState.current
    // Throws ClassCastException if the session's room store is not a RoomChatController.
    val controller = profileState.roomStore as RoomChatController
    val dorvonor = controller.engine
    // Without an activity nothing is drawn, since both lifecycle forwarding and the CallBar need
    // it.
    val activity = LocalActivity.current ?: return

    // These three are keyed on roomId, so switching rooms resets the join result and the retry
    // count; joinTick, showInvite and draft are not keyed and survive a room change.
    val joined = remember(roomId) { mutableStateOf(false) }
    val failed = remember(roomId) { mutableStateOf(false) }
    val retryCount = remember(roomId) { mutableIntStateOf(0) }
    // Bumped whenever the engine's room state may have changed; read below so the screen recomposes.
    val joinTick = remember { mutableIntStateOf(0) }
    val showInvite = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf("") }
    // Serialises the lifecycle observer's forwarding and its tick bump; only that observer takes
    // this lock.
    val callLock = remember { Any() }
    val store = LocalRoomStore.current

    // Back only closes the invite panel while it is shown, and otherwise falls through to the
    // normal back handling.
    BackHandler(enabled = showInvite.value) {
        showInvite.value = false
    }

    // Joins the room again on every retry.
    LaunchedEffect(roomId, retryCount.intValue) {
        // Cleared first so that, after Retry, the error text gives way to the room UI until join
        // returns; for example, a failed join sets failed to true, Retry raises retryCount from 0
        // to 1, and this effect restarts.
        failed.value = false
        joined.value = controller.join(roomId)
        failed.value = !joined.value
        // The bump makes the screen re-read any engine state that the join changed.
        joinTick.intValue++
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on joined.value, so the observer and both watchers are registered again when the join
    // result flips; this also picks up a session or chat that was null at the first registration.
    DisposableEffect(controller, joined.value, lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            synchronized(callLock) {
                // Lifecycle events reach the controller only after a successful join, but the tick
                // is bumped for every event.
                if (joined.value) controller.onLifecycle(activity, event)
                joinTick.intValue++
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The session's and the chat's changes bump joinTick too, so members and messages show as they arrive.
        val offSession = dorvonor.rooms.session?.watch { joinTick.intValue++ }
        val offChat = dorvonor.rooms.chat?.watch { joinTick.intValue++ }
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            offSession?.invoke()
            offChat?.invoke()
        }
    }

    // Read only to subscribe this composition to the counter; the value is unused.
    joinTick.intValue
    val session = dorvonor.rooms.session?.state
    val chatState = dorvonor.rooms.chat?.state

    val name = session?.room?.name ?: ""
    val isActive = session?.room != null
    // Ended is only true when a session exists and reports it.
    val isEnded = session != null && session.ended
    val personItems = (session?.room?.members ?: emptyList()).map {
        MemberItem(it.id, ChatStore.display(it.name), it.isHost)
    }
    val messageItems = (chatState?.messages ?: emptyList()).map {
        MessageItem(it.id, ChatStore.display(it.name), ChatStore.display(it.text), it.pending)
    }
    // The session notice wins over the chat notice; for example, a null session notice and a chat
    // notice "x" give "x", and an empty result hides the banner.
    val banner = session?.notice?.toString() ?: chatState?.notice ?: ""
    val unread = chatState?.unread ?: 0
    val chatView = RoomChatState(name, isActive, isEnded, personItems, messageItems, banner, unread)

    // What plays in this room: the live session's content, else the last one opened for it.
    val target = dorvonor.rooms.session
        ?.takeIf { it.roomId == roomId }
        ?.state?.room?.content
        ?.let { WatchTarget(it.kind, it.imdbId, it.title ?: "", it.season, it.episode, roomId = roomId) }
        ?: profileState.sources[roomId]?.copy(roomId = roomId)

    // Null until the join succeeds, and rebuilt when joined flips or the room changes.
    val callSurface = remember(joined.value, roomId) {
        // Each change of the keys builds a fresh CallBar and CallSurface; the effect below
        // detaches the one being replaced.
        if (joined.value) {
            CallSurface(CallBar(activity, true) { label, onClick -> CallSurface.button(activity, label, onClick) }, controller)
        } else {
            null
        }
    }
    // When callSurface becomes null, this effect leaves composition and detaches it from the
    // store; a new surface changes the keys, so the old one is detached before the new one is
    // attached.
    if (callSurface != null) {
        DisposableEffect(callSurface, store) {
            store.attach(callSurface)
            onDispose { store.detach(callSurface) }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background, RectangleShape)
            .systemBarsPadding()
            .imePadding()
            .padding(horizontal = 60.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ActionButton(
                text = stringResource(tv.dorvonor.tv.R.string.f_back),
                focusable = true,
                onClick = onLeave,
            )
            Text(
                text = if (name.isEmpty()) stringResource(tv.dorvonor.tv.R.string.f_together) else name,
                style = textStyle(size = 22.sp, weight = FontWeight.Bold),
            )
        }
        // Only one branch shows at a time, in this order: a failed join first, then an ended
        // session, then the active room.
        if (failed.value) {
            Text(
                text = stringResource(R.string.room_err_generic),
                style = textStyle(size = 16.sp),
            )
            ActionButton(
                text = stringResource(tv.dorvonor.tv.R.string.f_retry),
                focusable = true,
                onClick = { retryCount.intValue++ },
            )
        } else if (isEnded) {
            Text(
                text = stringResource(R.string.room_ended),
                style = textStyle(size = 16.sp),
            )
        } else {
            Text(
                text = stringResource(tv.dorvonor.tv.R.string.f_now),
                style = textStyle(size = 16.sp, weight = FontWeight.Bold),
            )
            Text(
                text = target?.title ?: stringResource(tv.dorvonor.tv.R.string.f_nothing),
                style = textStyle(size = 16.sp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (target != null) {
                    // Watch stays disabled until the join succeeds, while Find, in the other
                    // branch, is always enabled.
                    ActionButton(
                        text = stringResource(tv.dorvonor.tv.R.string.f_watch),
                        focusable = true,
                        primary = true,
                        enabled = joined.value,
                        onClick = { profileState.watch(target) },
                    )
                } else {
                    ActionButton(
                        text = stringResource(tv.dorvonor.tv.R.string.f_find),
                        focusable = true,
                        primary = true,
                        onClick = { profileState.openSearch() },
                    )
                }
                ActionButton(
                    text = stringResource(tv.dorvonor.tv.R.string.f_invite),
                    focusable = true,
                    onClick = { showInvite.value = !showInvite.value },
                )
                ActionButton(
                    text = stringResource(tv.dorvonor.tv.R.string.f_leave),
                    focusable = true,
                    onClick = {
                        controller.leave()
                        onLeave()
                    },
                )
            }
            if (showInvite.value) {
                // The link is built twice per composition, once for the QR image and once for the
                // text beneath it.
                QrCode(dorvonor.rooms.link(roomId), size = 180)
                Text(
                    text = dorvonor.rooms.link(roomId),
                    style = textStyle(size = 14.sp),
                )
            }
            // Member names are joined with a spaced middle dot, for example "Ann · Bo".
            if (personItems.isNotEmpty()) {
                Text(
                    text = personItems.joinToString(" \u00b7 ") { it.name },
                    style = textStyle(size = 14.sp, color = LocalAppColors.current.muted),
                )
            }
            if (callSurface != null) {
                // The bar view is placed only while a call surface exists; the factory supplies
                // that surface's existing view rather than creating one.
                AndroidView(
                    factory = { callSurface.bar },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Text(
                text = stringResource(tv.dorvonor.tv.R.string.f_chat),
                style = textStyle(size = 18.sp, weight = FontWeight.Bold),
            )
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each line renders as "name: text"; the pending flag carried by MessageItem is
                // not shown here.
                items(chatView.messages) { message ->
                    Text(
                        text = "${message.name}: ${message.text}",
                        style = textStyle(size = 14.sp),
                    )
                }
            }
            if (banner.isNotEmpty()) {
                Text(
                    text = banner,
                    style = textStyle(size = 14.sp),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The draft lives only in this screen's state, not in the controller, until Send
                // passes it on.
                BasicTextField(
                    value = draft.value,
                    onValueChange = { draft.value = it },
                    modifier = Modifier
                        .weight(1f)
                        .background(LocalAppColors.current.surface, RectangleShape)
                        .padding(14.dp),
                    textStyle = textStyle(size = 16.sp, color = LocalAppColors.current.text),
                    decorationBox = { innerTextField ->
                        Box(modifier = Modifier.fillMaxWidth()) {
                            innerTextField()
                        }
                    },
                )
                // Send is disabled until joined and while the draft is empty or only whitespace;
                // after send is called the draft is cleared straight away, with no check of its
                // outcome.
                ActionButton(
                    text = stringResource(R.string.room_send),
                    focusable = true,
                    enabled = joined.value && !draft.value.isBlank(),
                    onClick = {
                        controller.send(draft.value)
                        draft.value = ""
                    },
                )
            }
        }
    }
}
