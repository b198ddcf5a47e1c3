package app.account

/** Failed state carrying its [cause]. */
data class Error(val cause: ProfileError) : ProfileUiState
