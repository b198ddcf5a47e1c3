/*
 * Checks the app's first screens through MainActivity on Robolectric: the splash giving way to
 * sign-in, the offline screen when the backend is down together with its retry, and sign-in
 * refusals for a wrong password and an empty e-mail. Each test restarts or stops TestBackend
 * before the lazy controller builds the activity, and closeApp runs after each.
 */
package tv.dorvonor.tv

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import stub.backend.StubBackend

/** The start and sign-in jobs through MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MainActivityTest {
    @After
    fun stopBackend() {
        // The activity goes away with its screen (the home's rows), so no frame is left pending for the next test.
        closeApp(controller)
    }

    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    private fun launch(): AppScreen = AppScreen(controller.setup().get())

    @Test
    fun startShowsTheSplashThenTheSignInScreen() {
        TestBackend.restart()
        // An animator duration scale of 1 keeps animations at their full length, so the splash's
        // timing is not scaled down.
        android.provider.Settings.Global.putFloat(
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f,
        )
        // Frames then come only as the test advances the clock, so the splash's second can be seen.
        ShadowChoreographer.setPaused(true)
        // finally unpauses the choreographer even if the splash never shows, so the waits below
        // get frames again.
        val screen = try {
            launch().also { it.waitFor("splash") { "startup" in tags() } }
        } finally {
            ShadowChoreographer.setPaused(false)
        }
        screen.waitFor("sign-in screen") { "Sign in" in texts() }
        // The splash is gone once sign-in shows: the two screens never stand together.
        assertFalse("startup" in screen.tags())
    }

    @Test
    fun unreachableBackendShowsOfflineThenRetrySignsIn() {
        // Stopped before launch, so the app's very first request cannot connect.
        TestBackend.stop()
        val screen = launch()
        screen.waitFor("offline screen") { "You're offline." in texts() && "Try again" in texts() }
        TestBackend.restart()
        screen.click("Try again")
        screen.waitFor("sign-in screen after retry") { "Sign in" in texts() }
    }

    @Test
    fun wrongPasswordShowsTheMessageAndStaysOnSignIn() {
        TestBackend.restart()
        val screen = launch()
        screen.signIn(StubBackend.BEN_EMAIL, "not-the-password")
        screen.waitFor("wrong-password message") { "Wrong email or password." in texts() }
        assertTrue("Sign in" in screen.texts())
    }

    @Test
    fun emptyEmailIsRejectedWithoutSigningIn() {
        TestBackend.restart()
        val screen = launch()
        screen.signIn("", StubBackend.BEN_PASSWORD)
        screen.waitFor("e-mail message") { "Enter a valid email." in texts() }
        // The empty e-mail is refused on the device; the open profile's home never appears.
        assertFalse("home" in screen.tags())
    }
}
