package app.fonts

import app.chat.ChatHolder
import tv.dorvonor.core.ui.Dorvonor

/** The social and account-settings client of the services container. */
class FontResultNode(val dorvonor: Dorvonor, val chat: ChatHolder)
