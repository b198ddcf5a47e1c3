package app.actions

import app.chat.ChatHolder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import app.account.Clear
import app.account.FormEvent
import app.account.Problem
import app.account.SetPin
import tv.dorvonor.core.net.AccountProfilesApi
import tv.dorvonor.core.net.Look
import tv.dorvonor.core.net.LookPatch
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.PairStart
import tv.dorvonor.core.net.Profiles
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.ui.Dorvonor

/** The name a profile's delete (MultiTask 22) casts the account's requests to. */
typealias AccountServices = AccountRepository

/** The account's requests, run on the API executor (the steps of app.player.startupTask). */
class AccountRepository(override val dorvonor: Dorvonor, val chat: ChatHolder) : ActionHost {
    override val api = AccountProfilesApi(dorvonor.http, dorvonor.deviceLabel)
    /** [api] under the name a profile's delete (MultiTask 22) reads. */
    val profiles: AccountProfilesApi get() = api
    val dispatcher: CoroutineDispatcher = chat.dispatcher
    val context: CoroutineContext = dispatcher

    /** Returns the app to sign-in once the session is gone (set by the sign-in model that routes this account). */
    var signedOut: () -> Unit = {}

    /** The device code that pairs this TV from another screen. */
    fun computeDeviceCode(): PairStart = api.pairStart()

    /** The same on the API thread, and the poll of the code's pairing: the plans file's pairing screen runs on these. */
    suspend fun pairStart(): PairStart = kotlinx.coroutines.withContext(context) { computeDeviceCode() }

    suspend fun pairPoll(id: String): tv.dorvonor.core.net.PairPoll = kotlinx.coroutines.withContext(context) { api.pairPoll(id) }

    /** The profiles of an admitted account. */
    fun start(): Profiles = dorvonor.account.profiles()

    /** Sends the new-device code again. */
    fun finishSignIn(): Session = dorvonor.account.resendDeviceCode()

    /** The session as it stands now, after the new device was added. */
    fun loadProfiles(): Session = dorvonor.account.session()

    /** Confirms the e-mail with its code (PairingTask 3) and returns the session. */
    suspend fun verify(code: String): Session = kotlinx.coroutines.withContext(dispatcher, PairingTask(this@AccountRepository, code, 3))

    /** The session as the server has it now. */
    fun fetchSession(): Session = dorvonor.account.session()

    /** The session at start-up. */
    fun initialize(): Session = dorvonor.account.session()

    fun profiles(): Profiles = dorvonor.account.profiles()

    fun createProfile(name: String): Profile = api.createProfile(name)

    fun renameProfile(profile: Profile, name: String): Profile = api.renameProfile(profile, name)

    fun updateLook(profileId: String, patch: LookPatch): Look = api.setLook(profileId, patch)

    fun setHomeRegion(profileId: String, region: String?): String? = api.setRegion(profileId, region)

    /** Sets or clears a profile's PIN and returns the profile as the server now has it. */
    fun changePin(profileId: String, change: FormEvent): Profile {
        when (change) {
            is SetPin -> api.setPin(profileId, change.pin, change.currentPin)
            is Clear -> api.clearPin(profileId, change.currentPin)
            is Problem -> Unit
        }
        return profiles().profiles.first { it.id == profileId }
    }
}
