package app.player

/** Where the device stands in starting and signing in; AccountViewModel.sessionState holds one. */
sealed interface SignInState

/** Starting: the session is being read. */
data object IdleState : SignInState

/** No account on this device: the sign-in screen. */
data object SignedOut : SignInState

/** A pending step the profile or sign-in screen opens next (SessionStore). */
sealed interface ProfileState
