package app.actions

import app.chat.ChatHolder
import play.ChatSurface
import tv.dorvonor.core.ui.Dorvonor

class RoomChatController(val dorvonor: Dorvonor, val session: ChatHolder) : ChatSurface {
    fun setChatVisible(owner: Any, visible: Boolean) {
        val chat = dorvonor.rooms.chat
        // Does nothing when rooms.chat is null.
        if (chat != null) {
            chat.setVisible(owner, visible)
        }
    }
}
