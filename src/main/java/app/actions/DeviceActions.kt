package app.actions

import app.chat.ChatHolder
import tv.dorvonor.core.ui.Dorvonor

/** The device requests of the services container. */
class DeviceActions(val dorvonor: Dorvonor, val chat: ChatHolder)
