package app.browse

/** What a screen's model runs when the account is signed out (or gone): the app returns to sign-in. */
fun interface SignedOutAction {
    operator fun invoke()
}
