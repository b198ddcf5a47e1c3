package app.account

import app.account.BillFailure as ProfileError

/** Failed state carrying its [cause]. */
data class Error(val cause: ProfileError) : ProfileUiState
