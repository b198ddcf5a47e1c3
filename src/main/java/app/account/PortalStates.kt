package app.account

/** The update-card model is waiting for the portal's answer. */
data object Pending : ProfileUiState

/** The account has no billing customer (no saved card): the plans are the way on. */
data object NoCard : ProfileUiState

/** The service asks for a sign-in. */
data object SignedOut : ProfileUiState
