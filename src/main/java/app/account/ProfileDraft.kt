/*
 * The profile fields being edited: a display name plus an optional avatar id, avatar colour and
 * home region, each of which may be null.
 */
package app.account

data class ProfileDraft(
    val name: String,
    val avatarId: String?,
    val avatarColor: String?,
    val homeRegion: String?,
)
