package app.fonts

import app.account.UpdateMe
import app.chat.ChatHolder
import tv.dorvonor.core.net.AccountSettingsApi
import tv.dorvonor.core.net.Allowance
import tv.dorvonor.core.net.Device
import tv.dorvonor.core.net.DeviceList
import tv.dorvonor.core.net.Friends
import tv.dorvonor.core.net.HandleStatus
import tv.dorvonor.core.net.Me
import tv.dorvonor.core.net.Presence
import tv.dorvonor.core.net.ProfileListsApi
import tv.dorvonor.core.net.Progress
import tv.dorvonor.core.net.PublicProfile
import tv.dorvonor.core.net.RoomInvite
import tv.dorvonor.core.net.Saved
import tv.dorvonor.core.net.SocialApi
import tv.dorvonor.core.ui.Dorvonor
import kotlinx.coroutines.withContext

/** The social and account-settings client of the services container. */
class FontResultNode(val dorvonor: Dorvonor, chatHolder: ChatHolder) {
    /** The API dispatcher, the context the settings screen's requests run in. */
    val chat = chatHolder.dispatcher
    val settings = AccountSettingsApi(dorvonor.http)

    fun deviceList(): DeviceList = settings.devices()

    fun renameDevice(id: String, name: String): Device = settings.renameDevice(id, name)

    fun removeDevice(id: String): Allowance? = settings.removeDevice(id)

    /** Applies the account changes [update] names (the handle) and returns the handle as it now stands. */
    fun updateMe(update: UpdateMe): HandleStatus = settings.changeHandle(update.handle!!.value)

    val dispatcher get() = chat

    /** Account settings that SaveNotificationSettings and SettingsCoroutine call from the screen's scope; they run on the API dispatcher. */
    suspend fun updateNotifications(marketing: Boolean) = withContext(dispatcher) { settings.setNotifications(marketing) }

    suspend fun deleteAccount(password: String, confirm: String, understood: Boolean) = withContext(dispatcher) { settings.deleteAccount(password, confirm, understood) }

    fun fetchHandleStatus(): HandleStatus = settings.handle()

    fun fetchNotifications() = settings.notifications()

    suspend fun changeHandle(handle: String) = withContext(dispatcher) { settings.changeHandle(handle) }
    val social = SocialApi(dorvonor.http)
    val lists = ProfileListsApi(dorvonor.http)

    fun me(): Me = social.me()

    fun friends(): Friends = social.friends()

    fun searchPeople(query: String): List<PublicProfile> = social.search(query)

    fun acceptFriendRequest(requestId: String) = social.respond(requestId, true)

    /** The room-invite inbox. */
    fun items(): List<RoomInvite> = social.invites()

    /** The friends' presence by user id. */
    fun suggestions(): Map<String, Presence> = social.presence()

    /** The profile's continue-watching entries. */
    fun recent(profileId: String): List<Progress> = lists.media(profileId).recent

    /** The profile's saved titles. */
    fun pinned(profileId: String): List<Saved> = lists.media(profileId).saved
}
