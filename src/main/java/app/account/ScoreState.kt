package app.account

/** The Rotten Tomatoes row of a title: not settled yet, settled without a score, or [ScoreReady]. */
sealed interface ScoreState

/** Nothing cached: a load starts from here, and nothing is drawn until it settles. */
data object ScoreIdle : ScoreState

/** Settled without a score. */
data object ScoreEmpty : ScoreState
