package tv.dorvonor.tv

import android.app.SearchManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): starts the backend stand-in, launches MainActivity on a 1080p TV
 * screen under Robolectric, walks the steps in -Dstart.steps, prints the visible texts and test
 * tags and writes the screen to target/screen.png. Not part of the normal test run.
 *
 * Steps, comma-separated (a comma followed by anything but a step kind stays in the step, so a
 * label may hold one): `click:<label>`, `text:<field>=<value>`, `mail:<field>=<kind>` (types the
 * newest code the stand-in e-mailed of that kind: verify, device or reset), `done:<field>` (the
 * keyboard's Done key), `wait:<text or tag>`, `idle:<ms>` (the main looper's clock and real time, so
 * background work lands), `search:<query>` (the system's search intent), `link:<uri>` (the system opening
 * a link in the app, e.g. `link:https:///#/movies`), `back:` (the Back key). Example:
 * `-Dstart.steps="text:Email=ben@example.test,text:Password=ben-password-2,done:Password,wait:home"`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val backend = TestBackend.restart()
        // A TV: MainActivity.tvMode reads the leanback feature.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        deviceOnline()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val screen = AppScreen(activity)
        // The first screen after the splash: sign-in, offline or a profile step.
        screen.waitFor("first screen", 30_000) { "startup" !in tags() && texts().none { it == "Starting…" } }
        // A comma ends a step only where the next step's kind follows it, so a label may hold one ("click:Kids, locked").
        val steps = System.getProperty("start.steps").orEmpty().split(Regex(",(?=\\s*(click|text|mail|done|wait|idle|search|link|back):)"))
        for (step in steps.map { it.trim() }.filter { it.isNotEmpty() }) {
            val (kind, arg) = step.substringBefore(':') to step.substringAfter(':')
            when (kind) {
                "click" -> screen.click(arg)
                "text" -> screen.type(arg.substringBefore('='), arg.substringAfter('='))
                "mail" -> screen.type(
                    arg.substringBefore('='),
                    synchronized(backend.state.outbox) { backend.state.outbox.last { it.kind == arg.substringAfter('=') }.code },
                )
                "done" -> screen.ime(arg)
                "link" -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
                "wait" -> screen.waitFor(arg, 30_000) { arg in texts() || arg in tags() }
                // The main looper's clock and real time both move, in 50 ms steps, so background work (the API executor) lands.
                "idle" -> repeat((arg.toLong() / 50).toInt().coerceAtLeast(1)) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                    Thread.sleep(50)
                }
                // The system's search (voice or keyboard) handing the running app a query.
                "search" -> controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, arg))
                "back" -> activity.onBackPressedDispatcher.onBackPressed()
                else -> error("unknown step $step")
            }
            screen.waitFor("settle") { true }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        println("texts: " + screen.texts().joinToString(" | "))
        println("tags: " + screen.tags().joinToString(" | "))
        val view: View = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${out.absolutePath} (${bitmap.width}x${bitmap.height})")
        TestBackend.close()
    }
}
