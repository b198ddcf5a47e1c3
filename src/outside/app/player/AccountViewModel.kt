package app.player

import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository
import app.browse.LoadActionContinuation
import app.browse.MultiLambda
import app.runtime.ValueProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.dorvonor.core.R
import tv.dorvonor.core.net.Msg
import tv.dorvonor.core.net.Session
import tv.dorvonor.core.net.validEmail

// Session and sign-in state.
class AccountViewModel(val account: AccountRepository, private val scope: CoroutineScope) {
    private val _sessionState = mutableStateOf<SignInState>(LifecycleObserverBase)

    val _busy = mutableStateOf(false)

    val _error = mutableStateOf<Msg?>(null)

    private val _pendingAction = mutableStateOf<(suspend () -> Session)?>(null)

    private val _noneSession = mutableStateOf<Session.None?>(null)

    private val _lastSession = mutableStateOf<Session?>(null)

    private val _attempts = mutableStateOf(0)
    var job: Job? = null

    private var pendingToken: String? = null

    fun restoreSession(): Boolean {
        val s = SessionStates.getState(this)
        if (s == null) {
            val state = sessionState()
            // With no stored state, only PinProfileState can step back to the profile list.
            // Otherwise this returns false and changes nothing.
            if (state !is PinProfileState) return false
            setError(null)
            _sessionState.value = ProfilesState(state.profiles)
        } else if (s is ManageState) {
            SessionStates.setProfiles(this, s.profiles)
        } else {
            SessionStates.storeFor(this).reset(null)
        }
        return true
    }

    /** Keeps the code's digits; exactly six of them are sent for verification. */
    fun submitCode(code: String) {
        // Non-digits are dropped, so "123 456" or "123-456" is sent as 123456. Five or seven
        // digits is rejected.
        val digits = code.filter { it in '0'..'9' }
        if (digits.length != 6) {
            setError(Msg(R.string.dorvonor_code_format))
            return
        }
        runFlow(this) { PairingCodeTask(this, digits, 0).run() }
    }

    fun isBusy(): Boolean = _busy.value

    fun sessionState(): SignInState = _sessionState.value

    /** Runs a session action, falling back to the moved-device recovery when it fails. */
    private fun runFlow(z: AccountViewModel, block: suspend () -> Session) {
        val provider = ValueProvider(1)

        z._pendingAction.value = null
        z.runTask(
            { SessionFlow.runSession(z, block) },
            MultiLambda(16, provider, z),
            SignInCallbacks(z, 0),
        )
    }

    /** Returns to the profile list held by the current state, dropping any pending token. */
    fun refresh() {
        val s = sessionState()
        val profiles = when (s) {
            is OpenProfileState -> s.profiles
            is PinProfileState -> s.profiles
            else -> return
        }
        // The token is dropped once, and the follow-up launches only if a token was pending.
        if (pendingToken != null) {
            pendingToken = null
            scope.launch(block = LoadActionContinuation(this, 8))
        }
        setError(null)

        _sessionState.value = ProfilesState(profiles)
    }

    /** Renames this device; the trimmed name must be 1 to 40 characters. */
    fun renameDevice(name: String) {
        // Length is counted after trimming, so "  Den  " counts as 3 characters. A blank name is
        // rejected.
        val s = name.trim()
        if (s.isEmpty() || s.length > 40) {
            setError(Msg(R.string.dorvonor_device_name_bad))
            return
        }
        runFlow(this) { PairingCodeTask(this, s, 1).run() }
    }

    /** Install the session result returned by the flow gate. */
    internal fun route(s: Session) {
        setError(null)

        when (s) {
            is Session.None -> {
                _noneSession.value = s

                _sessionState.value = FontVariation
            }
            is Session.Verifying -> _sessionState.value = VerifyingState(s)
            is Session.AddingDevice -> _sessionState.value = NewDeviceState(s)
            is Session.Admitted -> runTask(StartupTaskLambda(this, 1), SignInCallbacks(this, 3), SignInCallbacks(this, 4))
        }
    }

    fun setError(msg: Msg?) {
        _error.value = msg
    }

    /** Signs in with email and password, then routes the returned session. */
    fun signIn(email: String, password: String) {
        // Sign-in is ignored while busy. The other entry points cancel the running task instead.
        if (isBusy()) return
        if (!validEmail(email)) {
            setError(Msg(R.string.dorvonor_signin_email))
            return
        }
        runTask({ SessionFlow.signIn(this, email, password) }, this::route, SignInCallbacks(this, 5))
    }

    /** Runs the add-device request and routes the session it returns. */
    fun addDevice() {
        runTask(StartupTaskLambda(this, 3), this::route, SignInCallbacks(this, 2))
    }

    /**
     * Run a session action under the busy flag, cancelling the previous one
     * and clearing the status line first.
     */
    private fun <T> runTask(block: suspend () -> T, onOk: (T) -> Unit, onErr: (Exception) -> Unit) {
        // The previous job is cancelled so only the newest task reaches its callbacks. The
        // cancelled job rethrows without touching _busy, which stays true for the new task.
        job?.cancel()

        _busy.value = true

        setError(null)

        job = scope.launch {
            try {
                val result = block()
                // _busy is cleared before onOk because the callback may start another task. route
                // does this for Admitted, and that task sets _busy again.
                _busy.value = false
                onOk(result)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _busy.value = false
                onErr(e)
            }
        }
    }
}
