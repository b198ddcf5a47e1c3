package app.player

/** The forgot-password prompt opened over the sign-in screen. */
data object InitialState : ProfileState

/** The sign-up form opened over the sign-in screen. */
data object SignUp : ProfileState

/** Pairing this TV with a code, over the sign-in screen. */
data object Pairing : ProfileState
