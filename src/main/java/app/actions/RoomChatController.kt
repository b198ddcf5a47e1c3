package app.actions

import android.app.Activity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import app.ui.MultiTask
import app.chat.ChatHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import play.ChatSurface
import tv.dorvonor.core.ui.Dorvonor

class RoomChatController(val dorvonor: Dorvonor, val session: ChatHolder) : ChatSurface {
    /** The engine the room screen reads its session and chat from. */
    val engine: Dorvonor get() = dorvonor

    fun setChatVisible(owner: Any, visible: Boolean) {
        val chat = dorvonor.rooms.chat
        // Does nothing when rooms.chat is null.
        if (chat != null) {
            chat.setVisible(owner, visible)
        }
    }

    /** Opens [roomId] (under this device's label) off the main thread; false when it can't be opened. */
    suspend fun join(roomId: String): Boolean = withContext(Dispatchers.IO) {
        runCatching { dorvonor.rooms.open(roomId, dorvonor.deviceLabel) }.isSuccess
    }

    /** Leaves the open room on the io executor. */
    fun leave() {
        dorvonor.io.execute { dorvonor.rooms.leave() }
    }

    /** Sends [text] to the room's chat as this member (MultiTask 27); nothing is sent without a session, state or chat. */
    fun send(text: String) {
        MultiTask(27, this, mutableStateOf(text)).invoke()
    }

    /** The chat counts as seen while the screen is resumed. */
    fun onLifecycle(activity: Activity, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> setChatVisible(activity, true)
            Lifecycle.Event.ON_PAUSE -> setChatVisible(activity, false)
            else -> {}
        }
    }
}
