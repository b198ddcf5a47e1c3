package app.rooms

import app.chat.ChatHolder
import tv.dorvonor.core.ui.Dorvonor

/** The room requests of the services container. */
class RoomActions(val dorvonor: Dorvonor, val chat: ChatHolder)
