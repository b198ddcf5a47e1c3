package app.account

/** What the sign-up form says about the typed handle. */
sealed interface HandleState

/** Nothing typed yet. */
data object HandleEmpty : HandleState

/** The handle can't be normalised. */
data object HandleBadFormat : HandleState

/** No answer yet for the handle as it now stands. */
data object HandleChecking : HandleState

/** The sign-up field a failure points at. */
enum class SignUpErrorKind { EMAIL, HANDLE, PASSWORD, REPEAT, INVITE }
