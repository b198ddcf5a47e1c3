/*
 * Packs one no-argument action into a kind code plus an untyped target and argument, so one class
 * can serve as many different callbacks. Each invocation switches on kind, casts both values to
 * what that branch needs and runs a single operation. Any kind without its own branch is taken as
 * a player quality choice. No state is kept beyond the three constructor values.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.play.PlayerHost

/**
 * One zero-argument action picked by kind. Target and argument are cast per kind, so a mismatched
 * pair fails with ClassCastException only when invoked.
 * The kinds over library internals or app parts no file defines stay out
 * (src/outside/app/ui/MultiTask.kt, see the README); here they fall to the default.
 */
class MultiTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : () -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        // Returns how many list entries lie beyond the number held in the State: 10 entries and a
        // value of 3 give 7, and a value above the size gives a negative result.
        0 -> { (target as List<*>).size - ((argument as State<*>).value as Number).toInt() }

        8 -> {
            val l = target as app.account.SearchModel
            val selfId = argument as FocusRequester
            // The query is cleared first. A throw from requestFocus() is passed to Result.failure
            // instead of propagating.
            l.search("", true)
            try { selfId.requestFocus() } catch (t: Throwable) { Result.failure<Unit>(t) }
            Unit
        }

        // Opens the system speech recognizer with the free-form model and the argument as prompt.
        // Recognized text goes to the launcher's registered callback, not to this call. A missing
        // recognizer is caught, so the action just returns Unit.
        9 -> {
            try {
                (target as ActivityResultLauncher<Intent>).launch(
                    Intent("android.speech.action.RECOGNIZE_SPEECH")
                        .putExtra(
                            "android.speech.extra.LANGUAGE_MODEL",
                            "free_form"
                        )
                        .putExtra("android.speech.extra.PROMPT", argument as String)
                )
            } catch (e: ActivityNotFoundException) { }
            Unit
        }

        18 -> {
            (target as kotlin.jvm.internal.Ref.ObjectRef<Any?>).element = (argument as () -> Any?).invoke()
            Unit
        }

        22 -> {
            (target as app.actions.AccountServices).profiles.deleteProfile(argument as Profile)
            Unit
        }

        // Apart from kind 0, this is the only branch here that returns a result instead of Unit,
        // namely whatever redeem yields.
        24 -> {
            (target as app.actions.RoomChatController).dorvonor.rooms.redeem(argument as String)
        }

        27 -> {
            val controller = target as app.actions.RoomChatController
            val text = argument as MutableState<Any?>
            val body = text.value as String
            val app = controller.dorvonor
            val session = app.rooms.session
            if (session != null) {
                val value = session.state
                if (value != null) {
                    // The sender is the member whose id equals the session's own id. With no room
                    // or no match, both name and color go out as empty strings.
                    val me = value.room?.members
                        ?.let { members -> members.firstOrNull { it.id == value.selfId } }
                    val chat = app.rooms.chat
                    if (chat != null) {
                        // The field is cleared only when send reports success, so a failed send
                        // keeps the draft.
                        if (chat.send(body, Pair(me?.name ?: "", me?.color ?: ""))) text.value = ""
                    }
                }
            }
            Unit
        }

        28 -> {
            (target as Context).getSharedPreferences("dorvonor-play", 0).edit()
                .putString(
                    "subtitle-size",
                    argument as String
                ).apply()
            Unit
        }

        else -> {
            (target as PlayerHost).selectQuality(argument as String)
            Unit
        }
    }
}
