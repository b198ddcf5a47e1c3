package app.account

import tv.dorvonor.core.net.Session

/** Pairing approved, with the resulting [session]. */
data class Approved(val session: Session) : PairingState
