package tv.dorvonor.tv

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.backend.StubBackend

/** The open profile's routes: what opens from the home and its links, and Back. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NavigationTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java) }

    @After
    fun stopBackend() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        TestBackend.close()
    }

    /** Signs in as ben (one profile, no PIN) and waits for his home. */
    private fun home(): AppScreen {
        TestBackend.restart()
        val screen = AppScreen(controller.setup().get())
        screen.waitFor("sign-in screen") { "Sign in" in texts() }
        screen.type("Email", StubBackend.BEN_EMAIL)
        screen.type("Password", StubBackend.BEN_PASSWORD)
        screen.ime("Password")
        screen.waitFor("home rows") { "Trending now" in texts() }
        return screen
    }

    private fun back() {
        controller.get().onBackPressedDispatcher.onBackPressed()
    }

    @Test
    fun homeItemOpensItsTitleAndBackReturns() {
        val screen = home()
        screen.click("Glass Meridian")
        screen.waitFor("the title route") { "home" !in tags() }
        back()
        screen.waitFor("the home again") { "home" in tags() && "Trending now" in texts() }
        back()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue("Back from the home leaves the app", controller.get().isFinishing)
    }
}
