package app.account

/** Where pairing this TV with a code stands (DevicePairingPoller.state). */
sealed interface PairingState

/** No code yet (or pairing stopped). */
data object IdlePairingState : PairingState

/** A code is being asked for. */
data object StartingPairingState : PairingState

/** No code could be had: sign-in with a code is unavailable. */
data object FailedPairingState : PairingState
