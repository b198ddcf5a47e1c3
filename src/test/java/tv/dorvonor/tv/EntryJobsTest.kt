/*
 * Drives MainActivity through a Robolectric controller against a freshly restarted test backend,
 * typing and clicking through AppScreen and waiting on the texts and tags the screen shows. Most
 * tests reach into the backend's state to read issued codes, add an account or move its clock
 * forward, so expiry and rate limits are met without real waiting. The pairing test plays a second
 * client over plain HTTP through post, and the last test builds an AccountViewModel directly to
 * check that it can be collected. The start intent has to be set before the controller is first
 * read, and closeApp runs after each test.
 */
package tv.dorvonor.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stub.backend.StubBackend
import app.actions.AccountRepository
import app.chat.ChatHolder
import app.player.AccountViewModel
import app.player.SessionStates
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import tv.dorvonor.core.ui.Dorvonor

/** The account-entry jobs (pairing, sign-up, e-mail code, password reset, new device, profiles) through MainActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EntryJobsTest {
    @After
    fun stopBackend() {
        // The activity goes away with its running screens (the pairing poller, the countdown), and
        // the frames they asked for run, so none is left pending for the next test.
        closeApp(controller)
    }

    /** The intent the app is started with (none: the launcher's). */
    private var start: Intent? = null

    /**
     * Lazy, so the activity is built with whatever start holds when controller is first read,
     * which happens in launch(); a test that needs a launch intent sets start before launch().
     * JUnit makes a new instance per test, so start is null again in the next one.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java, start) }

    /**
     * Robolectric's setup() takes the activity through create, start and resume and makes it
     * visible before AppScreen wraps it.
     */
    private fun launch(): AppScreen = AppScreen(controller.setup().get())

    /** The code with every digit changed. */
    private fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")

    /**
     * The whole new-device path: a code that fails once, the device list with its two-step
     * removal, then naming the device, ending on the open home.
     */
    @Test
    fun newDeviceOnAFullAccountIsConfirmedThenReplacesADeviceAndIsNamed() {
        // The returned backend is kept so the test can read the issued code and the account's
        // devices afterwards.
        val backend = TestBackend.restart()
        // dan's two devices fill the free tier, so this sign-in adds a new one only after removing one.
        val screen = launch()
        screen.signIn(StubBackend.DAN_EMAIL, StubBackend.DAN_PASSWORD)
        screen.waitFor("device code step") { "Add this device" in texts() && "Code" in texts() }
        // lastCode looks up the latest code for this address under "device"; the !! fails the test
        // at once if none was issued.
        val code = backend.lastCode(StubBackend.DAN_EMAIL, "device")!!
        // wrong() adds one to each digit modulo ten, so 4729 is typed as 5830 and a 9 becomes 0;
        // the typed code never equals the real one.
        screen.type("Code", wrong(code))
        screen.ime("Code")
        screen.waitFor("wrong-code message") { texts().any { it.startsWith("Wrong code") } }
        screen.type("Code", code)
        screen.ime("Code")
        // Each removable device is listed as its name, two spaces, a middle dot, two spaces and
        // Remove, and the text is matched exactly.
        screen.waitFor("device list") { "Devices on this account" in texts() && "Phone  \u00b7  Remove" in texts() }
        screen.click("Phone  \u00b7  Remove")
        // A first click only arms the removal: the label gains a question mark, and a click on
        // that new label removes the device.
        screen.waitFor("removal asked once more") { "Phone  \u00b7  Remove?" in texts() }
        screen.click("Phone  \u00b7  Remove?")
        screen.waitFor("device name step") { "Device name" in texts() }
        screen.type("Device name", "Den TV")
        screen.ime("Device name")
        screen.waitFor("open profile") { "home" in tags() }
        assertTrue("dan" in screen.texts())
        // The list is compared in order: Phone is gone and the named device comes after Laptop.
        assertEquals(listOf("Laptop", "Den TV"), backend.state.devicesOf(backend.account(StubBackend.DAN_EMAIL).id).map { it.name })
    }

    @Test
    fun unverifiedAccountConfirmsItsEmailCode() {
        val backend = TestBackend.restart()
        // verified = false makes this sign-in stop at the e-mail code step instead of going on to
        // the profiles.
        backend.state.addAccount("cy@example.test", "cy-password-3", "cy", verified = false)
        val screen = launch()
        screen.signIn("cy@example.test", "cy-password-3")
        screen.waitFor("e-mail code screen") { "Confirm your email" in texts() && "Code" in texts() }
        // Codes for this step are stored under "verify", separate from the device codes above.
        val code = backend.lastCode("cy@example.test", "verify")!!
        screen.type("Code", wrong(code))
        screen.ime("Code")
        screen.waitFor("wrong-code message") { texts().any { it.startsWith("Wrong code") } }
        // A new code asked for at once is refused (the service waits 30 s between codes); later one comes, and it
        // confirms the e-mail.
        screen.click("Send a new code")
        // Only the start of the message is matched, so the wait it names can change without
        // breaking the test.
        screen.waitFor("too soon") { texts().any { it.startsWith("Too many requests") } }
        // advance moves only the backend's clock: 31,000 ms is one second past the spacing, and
        // the test itself does not sleep.
        backend.state.advance(31_000)
        screen.click("Send a new code")
        screen.waitFor("new code sent") { "A new code is on its way." in texts() }
        // The code is read again after the resend so the newest one is typed.
        screen.type("Code", backend.lastCode("cy@example.test", "verify")!!)
        screen.ime("Code")
        screen.waitFor("open profile") { "home" in tags() }
        assertTrue("cy" in screen.texts())
    }

    @Test
    fun forgottenPasswordIsResetThroughTheMailedLink() {
        val backend = TestBackend.restart()
        val screen = launch()
        screen.waitFor("sign-in screen") { "Forgot password?" in texts() }
        screen.click("Forgot password?")
        screen.waitFor("forgot-password prompt") { "Reset your password" in texts() }
        screen.type("Email", StubBackend.BEN_EMAIL)
        screen.ime("Email")
        screen.waitFor("link sent") { "Check your email" in texts() }
        // The reset step issues a token kept under "reset"; the test carries it into the link
        // itself.
        val token = backend.lastCode(StubBackend.BEN_EMAIL, "reset")!!
        // newIntent hands the link to the running activity as a tapped link would; the route
        // follows the #, with the token as its last segment.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https:///#reset-password/$token")))
        screen.waitFor("new-password form") { "Choose a new password" in texts() }
        screen.type("New password", "short")
        screen.type("Confirm password", "short")
        screen.ime("Confirm password")
        // The length rule answers before any change is made; only the message's start is checked,
        // not the minimum it states.
        screen.waitFor("too-short message") { texts().any { it.startsWith("Use at least") } }
        screen.type("New password", "ben-password-new")
        screen.type("Confirm password", "ben-password-new")
        screen.ime("Confirm password")
        screen.waitFor("password changed") { "Password changed" in texts() }
        screen.click("Sign in")
        // Signing in with the new password shows the reset took effect on the backend, not only on
        // screen.
        screen.signIn(StubBackend.BEN_EMAIL, "ben-password-new")
        screen.waitFor("open profile") { "home" in tags() }
    }

    @Test
    fun newAccountChecksItsHandleAndPasswordThenAsksForTheEmailCode() {
        // signUpForm restarts the backend and walks from the sign-in screen to the form, so each
        // sign-up test starts clean.
        val screen = signUpForm()
        screen.type("Email", "dee@example.test")
        // The handle check answers as the field changes, with no button pressed; ada is an
        // existing account's handle, so it is reported taken.
        screen.type("Handle", "ada")
        screen.waitFor("taken handle") { "@ada is taken" in texts() }
        screen.type("Handle", "dee")
        screen.waitFor("free handle") { "@dee is available" in texts() }
        screen.type("Password", "short")
        screen.type("Confirm password", "short")
        screen.click("Create account")
        screen.waitFor("too-short message") { texts().any { it.startsWith("Use at least") } }
        screen.type("Password", "dee-password-4")
        screen.type("Confirm password", "dee-password-4")
        // A valid form leads on to e-mail confirmation rather than straight to the home.
        screen.click("Create account")
        screen.waitFor("e-mail code screen") { "Confirm your email" in texts() }
    }

    /** Sign-up checks its fields in order and reports only the first that fails: the e-mail before the password. */
    @Test
    fun signUpReportsTheFirstFieldThatFails() {
        val screen = signUpForm()
        screen.type("Email", "dee@example")
        screen.type("Handle", "dee")
        screen.type("Password", "short")
        screen.click("Create account")
        screen.waitFor("e-mail message") { "Enter a valid email." in texts() }
        assertTrue(screen.texts().none { it.startsWith("Use at least") })
    }

    /** A fresh start, from the sign-in screen's Create an account to the sign-up form. */
    private fun signUpForm(): AppScreen {
        // The backend is restarted but not kept: the form tests read nothing from its state.
        TestBackend.restart()
        val screen = launch()
        screen.waitFor("sign-in screen") { "Create an account" in texts() }
        screen.click("Create an account")
        screen.waitFor("sign-up form") { "a-signup" in tags() }
        return screen
    }

    /** A second client (a signed-in phone) posts [path] with [body]; returns the reply's cookies. */
    private fun post(base: String, path: String, body: JSONObject, cookies: List<String> = emptyList()): List<String> {
        // A new connection per call; HttpURLConnection keeps no cookies unless a CookieHandler is
        // installed, so the session travels in the cookies argument.
        val c = URL(base + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        // Only each cookie's name=value part is sent: "sid=abc; Path=/; HttpOnly" becomes
        // "sid=abc", and several are joined with "; ".
        if (cookies.isNotEmpty()) c.setRequestProperty("Cookie", cookies.joinToString("; ") { it.substringBefore(';') })
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        // check throws IllegalStateException for any status but 200; that is how a refused request
        // shows up as a failure to runCatching.
        check(c.responseCode == 200) { "$path answered ${c.responseCode}" }
        // headerFields gives null when the reply set no cookie, which orEmpty turns into an empty
        // list.
        return c.headerFields["Set-Cookie"].orEmpty()
    }

    @Test
    fun tvPairsWithTheCodeAPhoneConfirms() {
        val backend = TestBackend.restart()
        val screen = launch()
        screen.waitFor("sign-in screen") { "Scan with your phone" in texts() }
        screen.click("Scan with your phone")
        // The TV's code is four capitals, a hyphen and four capitals, such as ABCD-EFGH.
        val code = Regex("[A-Z]{4}-[A-Z]{4}")
        screen.waitFor("pairing code") { texts().any { code.matches(it) } }
        // phone holds the session cookies of a direct login as ada, sent along with both confirm
        // requests.
        val phone = post(backend.baseUrl, "/api/accounts/login",
            JSONObject().put("email", StubBackend.ADA_EMAIL).put("password", StubBackend.ADA_PASSWORD))
        // A code the TV does not show is refused.
        val wrong = runCatching { post(backend.baseUrl, "/api/accounts/pair/confirm", JSONObject().put("userCode", "BBBB-BBBB"), phone) }
        // The refusal is seen only as a status other than 200, thrown by check and caught by
        // runCatching.
        assertTrue(wrong.isFailure)
        // The code is read off the TV's own screen, so the phone confirms exactly what the TV
        // shows.
        post(backend.baseUrl, "/api/accounts/pair/confirm", JSONObject().put("userCode", screen.texts().first { code.matches(it) }), phone)
        // Nothing is entered on the TV: it learns of the confirmation by itself and moves on to
        // the account's profiles.
        screen.waitFor("profile list") { "Who's watching?" in texts() }
    }

    @Test
    fun profileListOpensTheChosenProfile() {
        TestBackend.restart()
        val screen = launch()
        screen.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD)
        screen.waitFor("profile list") { "Who's watching?" in texts() }
        screen.click("ada")
        screen.waitFor("open profile") { "home" in tags() }
        assertTrue("ada" in screen.texts())
    }

    @Test
    fun backFromPinEntryReturnsToTheProfileList() {
        TestBackend.restart()
        val screen = launch()
        screen.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD)
        screen.waitFor("profile list") { "Who's watching?" in texts() }
        screen.click("Kids, locked")
        screen.waitFor("PIN entry") { "Enter the PIN for Kids" in texts() }
        // Back goes through the activity's OnBackPressedDispatcher, the same path a remote's back
        // key takes.
        controller.get().onBackPressedDispatcher.onBackPressed()
        screen.waitFor("profile list again") { "Who's watching?" in texts() }
    }

    /** The PIN's answer goes through ActionHandler 9: a wrong PIN, then the wait once locked, then the right PIN opens. */
    @Test
    fun pinEntryRefusesWrongPinsWaitsWhenLockedThenOpensTheProfile() {
        // The backend is kept so the test can move its clock past the lock.
        val backend = TestBackend.restart()
        val screen = launch()
        screen.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD)
        screen.waitFor("profile list") { "Who's watching?" in texts() }
        screen.click("Kids, locked")
        screen.waitFor("PIN entry") { "Enter the PIN for Kids" in texts() }
        // Each complete entry clears the message before its answer comes.
        repeat(5) {
            "9999".forEach { screen.click(it.toString()) }
            screen.waitFor("wrong-PIN message") { "Wrong PIN." in texts() }
        }
        "9999".forEach { screen.click(it.toString()) }
        // Five wrong entries each bring "Wrong PIN."; the sixth brings the lockout message
        // instead.
        screen.waitFor("wait message") { texts().any { it.startsWith("Too many tries. Try again in") } }
        // 61,000 ms on the backend's clock ends the lock without the test waiting.
        backend.state.advance(61_000L)
        // Each character of KIDS_PIN is clicked as its own key, as the wrong PINs were.
        StubBackend.KIDS_PIN.forEach { screen.click(it.toString()) }
        screen.waitFor("open profile") { "home" in tags() }
        assertTrue("Kids" in screen.texts())
    }

    @Test
    fun expiredPairingCodeIsReplacedWithANewOne() {
        val backend = TestBackend.restart()
        val screen = launch()
        screen.waitFor("sign-in screen") { "Scan with your phone" in texts() }
        screen.click("Scan with your phone")
        val code = Regex("[A-Z]{4}-[A-Z]{4}")
        screen.waitFor("pairing code") { texts().any { code.matches(it) } }
        val first = screen.texts().first { code.matches(it) }
        // The server's code lapses; its next poll answers "expired".
        backend.state.advance(11 * 60_000L)
        // The new code has to differ from the first as well as match the pattern; the same code
        // still on screen would not count.
        screen.waitFor("a new code") { texts().any { code.matches(it) && it != first } }
    }

    @Test
    fun unknownResetLinkShowsItExpiredAndOffersANewOne() {
        TestBackend.restart()
        val screen = launch()
        screen.waitFor("sign-in screen") { "Sign in" in texts() }
        // A token the backend never issued: the form still opens, and the failure comes only when
        // the new password is sent.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https:///#reset-password/" + "A".repeat(43))))
        screen.waitFor("new-password form") { "Choose a new password" in texts() }
        screen.type("New password", "ben-password-new")
        screen.type("Confirm password", "ben-password-new")
        screen.ime("Confirm password")
        // Both the heading and the body text are checked, so the test tells this state apart from
        // the form's other messages.
        screen.waitFor("expired link") { "Link expired" in texts() && "This reset link has expired." in texts() }
        screen.click("Send a new link")
        screen.waitFor("forgot-password prompt") { "Reset your password" in texts() && "Email" in texts() }
    }

    @Test
    fun resetLinkThatStartsTheAppOpensItsFormOnceSignedOut() {
        TestBackend.restart()
        // Set before launch() so the lazy controller builds the activity with this link as its
        // starting intent.
        start = Intent(Intent.ACTION_VIEW, Uri.parse("https:///#reset-password/" + "A".repeat(43)))
        val screen = launch()
        // No sign-in happens first: the link opens its form for a signed-out start.
        screen.waitFor("new-password form") { "Choose a new password" in texts() }
    }

    @Test
    fun anAccountModelThatIsGoneIsNotKeptByItsPendingState() {
        TestBackend.restart()
        launch().waitFor("sign-in screen") { "Sign in" in texts() }
        // The model is made and dropped inside the helper, so no local of this test keeps it
        // reachable.
        val gone = accountBackAtSignIn()
        // Up to 50 rounds of System.gc() and a 20 ms sleep, about a second in all, stopping once
        // the model is collected; gc is only a request, hence the rounds.
        repeat(50) { if (gone.get() != null) { System.gc(); Thread.sleep(20) } }
        assertNull("the pending-state map lets a dropped model go", gone.get())
    }

    /** A sign-in model that went back to sign-in (as "Back to sign in" does), then dropped, as a closed screen drops it. */
    private fun accountBackAtSignIn(): WeakReference<AccountViewModel> {
        // A one-thread executor for ChatHolder, shut down in finally whether or not building the
        // model throws.
        val io = Executors.newSingleThreadExecutor()
        try {
            val dorvonor = Dorvonor.get(controller.get(), "Living Room TV")
            // Dispatchers.Unconfined starts coroutines on the calling thread, so whatever the
            // model launches while being set up runs here and not after the helper returns.
            val account = AccountViewModel(AccountRepository(dorvonor, ChatHolder(io)), CoroutineScope(Dispatchers.Unconfined))
            // This leaves an entry for the model in the pending-state map; the test's assertion
            // checks that entry does not keep the model alive.
            SessionStates.clearSession(account)
            // Only a weak reference leaves the helper, so this test itself holds nothing that
            // keeps the model alive.
            return WeakReference(account)
        } finally {
            io.shutdown()
        }
    }
}
