/*
 * Attaches one SessionStore to each AccountViewModel through a WeakHashMap, so the pending
 * ProfileState lives with the account without keeping it reachable. Session and profile-list
 * changes first clear or rewrite that pending state, then adjust account.sessionState. getState
 * hides a pending state that no longer matches the navigation state. Only map access is
 * synchronized; the stores themselves are not locked.
 */
package app.player

import java.util.WeakHashMap
import tv.dorvonor.core.net.Profile
import tv.dorvonor.core.net.Session
import app.player.Open as OpenProfileState
import app.player.Profiles as ProfilesState
import app.player.SignedOut as SignInIdle

object SessionStates {
    val stateMap = WeakHashMap<AccountViewModel, SessionStore>()

    /**
     * The pending state is dropped, a Session.None is also kept in noneSession, and account.route
     * picks the new navigation state.
     */
    fun setSession(account: AccountViewModel, s: Session) {
        storeFor(account).update(null)
        if (s is Session.None) {
            account.noneSession.value = s
        }
        account.route(s)
    }

    fun clearSession(account: AccountViewModel) {
        storeFor(account).update(null)
        // Writing only on a change avoids a needless state update.
        if (account.currentState() != SignInIdle) {
            account.sessionState.value = SignInIdle
        }
    }

    /** Returns the pending state only while it still fits the current navigation state. */
    fun getState(account: AccountViewModel): ProfileState? {
        val stored = storeFor(account).state.value ?: return null
        // A pending Manage is valid only on the profile list; any other pending state, such as
        // Reset, only while signed out.
        return when (stored) {
            is Manage ->
                if (account.currentState() is ProfilesState) stored else null
            else ->
                if (account.currentState() == SignInIdle) stored else null
        }
    }

    /**
     * Stores are created lazily on first access.
     */
    fun storeFor(account: AccountViewModel): SessionStore = synchronized(stateMap) {
        stateMap.getOrPut(account) { SessionStore(account) }
    }

    /** Clears the pending state and, while the profile list is shown, replaces it with [list]. */
    fun setProfiles(account: AccountViewModel, list: List<Profile>) {
        storeFor(account).update(null)
        if (account.currentState() is ProfilesState) {
            account.sessionState.value = ProfilesState(list)
        }
    }

    fun setStateValue(account: AccountViewModel, newState: ProfileState?) {
        storeFor(account).update(newState)
    }

    fun updateProfiles(account: AccountViewModel, list: List<Profile>) {
        val navigator = account.sessionState
        val current = account.currentState()
        // On the profile list, a pending Manage is rebuilt with the new list. On an open profile,
        // it is looked up again by id: if the new list no longer has that id, navigation falls
        // back to the profile list. Other states ignore the list.
        when (current) {
            is ProfilesState -> {
                navigator.value = ProfilesState(list)
                if (storeFor(account).state.value is Manage) {
                    storeFor(account).update(Manage(list))
                }
            }
            is OpenProfileState -> {
                val fresh = list.firstOrNull { it.id == current.profile.id }
                navigator.value =
                    if (fresh != null) OpenProfileState(fresh, list) else ProfilesState(list)
            }
            else -> Unit
        }
    }
}
