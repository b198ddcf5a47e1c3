package app.player

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.entry.SignupScreen
import app.entry.showEmailVerification
import app.entry.showResetPasswordPrompt
import app.entry.showResetPasswordWithToken
import app.entry2.EntryScreens
import app.account.SignUpErrorKind
import app.account.SignUpViewModel
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import tv.dorvonor.core.net.DEFAULT_PASSWORD_RULE
import tv.dorvonor.tv.R
import app.util2.Services
import app.navigation.ProfileHost
import app.screens.ActionSuspendLambda
import app.navigation.RouteSyncCoroutine
import kotlinx.coroutines.CoroutineScope

/**
 * The app's root: the splash on a fresh start, then the sign-in steps that
 * [AccountViewModel.sessionState] reports, drawn with [EntryScreens].
 */
@Composable
fun AppRoot(navigator: DeepLinkRouter, services: Services, onExit: () -> Unit, showStartup: Boolean) {
    var splash by rememberSaveable { mutableStateOf(showStartup) }
    val scope = rememberCoroutineScope()
    val account = remember { AccountViewModel(services.account, scope) }
    // The session is read while the splash plays.
    LaunchedEffect(account, RouteSyncCoroutine(account, null, 0) as suspend CoroutineScope.() -> Unit)
    // A password-reset link's token goes to the sign-in model (ActionSuspendLambda 5), which opens its form once the
    // sign-in screen is up (RouteSyncCoroutine 1).
    LaunchedEffect(navigator.message.value, ActionSuspendLambda(navigator, account, null, 5) as suspend CoroutineScope.() -> Unit)
    LaunchedEffect(account.text.value, account.sessionState.value, RouteSyncCoroutine(account, null, 1) as suspend CoroutineScope.() -> Unit)
    // Back steps back within the sign-in steps; with nothing to step back to it leaves the app.
    BackHandler { if (!account.restoreSession()) onExit() }
    if (splash) {
        val context = LocalContext.current
        val version = remember {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
        }
        SplashScreen(version) { splash = false }
        return
    }
    when (val state = account.sessionState.value) {
        IdleState, is Offline -> EntryScreens.showStartingScreen(account)
        // A pending step over the sign-in screen: a reset link's new password, or the forgot-password prompt.
        SignedOut -> when (val pending = SessionStates.getState(account)) {
            is Reset -> showResetPasswordWithToken(account, services.account, pending.token)
            InitialState -> showResetPasswordPrompt(account, services.account)
            SignUp -> showSignUp(account, services)
            Pairing -> app.plans.pairingScreen(account, services.account)
            else -> EntryScreens.showSignIn(account)
        }
        is NewDevice -> EntryScreens.showAddingDevice(account, state.s)
        is Profiles -> if (SessionStates.getState(account) is Manage) app.entry.ProfileScreens.manage(account, state.list) else EntryScreens.showProfileList(account, state.list)
        is Pin -> EntryScreens.showPinEntry(account, state.profile, state.list)
        is Verifying -> showEmailVerification(account, services.account, state.s)
        is Open -> ProfileHost(state, services, navigator, onExit)
    }
}

/** The sign-up form over the sign-in screen; the session it registers goes to [account]. */
@Composable
private fun showSignUp(account: AccountViewModel, services: Services) {
    val scope = rememberCoroutineScope()
    val vm = remember {
        val none = account.noneSession.value
        SignUpViewModel(services.account, none?.passwordRule ?: DEFAULT_PASSWORD_RULE, none?.registration != "open", scope, SignInCallbacks(account, 9))
    }
    val focus = remember { SignUpErrorKind.entries.associateWith { FocusRequester() } }
    // The e-mail field takes the first focus.
    LaunchedEffect(Unit) { focus.getValue(SignUpErrorKind.EMAIL).requestFocus() }
    EntryScreens.showHeaderWithHint(stringResource(R.string.dorvonor_entry_create_open), stringResource(R.string.dorvonor_entry_handle_hint)) {
        SignupScreen(vm, focus, account)
    }
}
