package app.model

/** A screen the app can navigate to; deep links resolve to one (DeepLinkRouter). */
sealed interface Route

/** The profile home. */
data object Home : Route

data object Library : Route

data object Discover : Route

data object Downloads : Route

data object Settings : Route

/** The account's own screen: friends, people search and room invites. */
data object Me : Route

data object ManageProfiles : Route

data object UpdateCard : Route

/** A link to the site's root under another name; it opens what [Home] opens. */
data object AliasDestination : Route

/** A link to this app that names no screen it knows. */
data object InvalidLink : Route
