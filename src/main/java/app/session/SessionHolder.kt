package app.session

import app.chat.ChatHolder
import tv.dorvonor.core.ui.Dorvonor

/** The billing/session part of the services container. */
class SessionHolder(val dorvonor: Dorvonor, val chat: ChatHolder)
