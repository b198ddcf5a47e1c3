package tv.dorvonor.tv

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.net.URI
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import stub.backend.StubBackend
import tv.dorvonor.core.ui.Dorvonor

/** The backend stand-in on one port for the whole run, restarted with fresh seeded state on demand. */
object TestBackend {
    var backend: StubBackend? = null
        private set
    private var port = 0

    /** Starts (or restarts) the stand-in with its seed accounts and points the app at it. */
    fun restart(): StubBackend {
        backend?.close()
        // The closed server's port can take a moment to be free again.
        var tries = 0
        var started: StubBackend
        while (true) {
            try {
                started = StubBackend.start(port)
                break
            } catch (e: java.net.BindException) {
                if (++tries == 100) throw e
                Thread.sleep(50)
            }
        }
        port = URI(started.baseUrl).port
        backend = started
        System.setProperty("dorvonor.baseUrl", started.baseUrl)
        // The device itself is online (the offline banner follows the device's network, not the backend).
        deviceOnline()
        // Motion reduced, as the TV's animation setting at 0 does: the splash ends at once instead of waiting on its
        // animation (MainActivityTest's splash case turns it back on).
        android.provider.Settings.Global.putFloat(
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f,
        )
        forgetDorvonor()
        mainDispatcherUnscheduled()
        // The detail's Rotten Tomatoes answers are cached for the process: a title opened by an earlier test would show
        // that backend's answer.
        app.account.ScoreViewModel.cache.clear()
        return started
    }

    /**
     * Robolectric drops the main looper's messages between tests. When a coroutine that an earlier test left (a request
     * answered after its activity went) was handed to Compose's main dispatcher just before, the dropped post leaves
     * the dispatcher marked as scheduled, nothing handed to it runs again, and every later test stops at the splash.
     * Its queue is empty now, so mark it unscheduled.
     */
    private fun mainDispatcherUnscheduled() {
        val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
        for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
            main.javaClass.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(main, false)
        }
    }

    /** Dorvonor is a process-wide singleton: the next activity builds one for the current base URL. */
    private fun forgetDorvonor() {
        Dorvonor::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Stops the stand-in and leaves no base URL behind for other test classes. */
    fun close() {
        backend?.close()
        backend = null
        System.clearProperty("dorvonor.baseUrl")
        forgetDorvonor()
    }

    /** Leaves the app's base URL pointing at a port where nothing answers. */
    fun stop() {
        restart()
        backend?.close()
        backend = null
    }
}

/** Reads and drives a Compose activity through its semantics tree under Robolectric. */
class AppScreen(private val activity: Activity) {
    private val root: ViewRootForTest
        get() {
            val content = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
            // setContent adds a ComposeView; its child is the composition's root view.
            return (content.getChildAt(0) as ViewGroup).getChildAt(0) as ViewRootForTest
        }

    fun nodes(): List<SemanticsNode> = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)

    fun texts(): List<String> = nodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }

    fun tags(): List<String> = nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }

    /**
     * Advances the main looper in small steps (letting the API thread answer) until [done] holds. It gives up once
     * [timeoutMs] of looper time and 30 s of real time have passed, so work on other threads (a resource loading, an
     * answer) gets its time on a loaded machine too.
     */
    fun waitFor(what: String, timeoutMs: Long = 20_000, done: AppScreen.() -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        var waited = 0L
        val realDeadline = System.nanoTime() + 30_000_000_000L
        while (true) {
            looper.idleFor(Duration.ofMillis(50))
            // Robolectric draws no frames, so a change that only asks for a new layout (a lazy
            // list's new items) is laid out here, as Compose's own test rule does.
            (root as androidx.compose.ui.node.RootForTest).measureAndLayoutForTest()
            if (done()) return
            Thread.sleep(5)
            waited += 50
            check(waited < timeoutMs || System.nanoTime() < realDeadline) { "no $what; texts ${texts()}, tags ${tags()}" }
        }
    }

    /**
     * [waitFor] with a draw of the window at each step: Robolectric doesn't draw, and Compose lays out a lazy list's
     * new items only in the draw pass.
     */
    fun waitDrawn(what: String, timeoutMs: Long = 20_000, done: AppScreen.() -> Boolean) {
        val view = activity.window.decorView
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888))
        waitFor(what, timeoutMs) { view.draw(canvas); done() }
    }

    private fun <T> withAction(label: String, action: androidx.compose.ui.semantics.SemanticsPropertyKey<T>): T =
        nodes().firstNotNullOfOrNull { node ->
            node.config.getOrNull(action)?.takeIf {
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
            }
        } ?: error("nothing named \"$label\" takes ${action.name} in ${texts()}")

    /** The texts inside the node tagged [tag]. */
    fun textsUnder(tag: String): List<String> {
        fun under(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::under)
        val top = root.semanticsOwner.unmergedRootSemanticsNode.let(::under)
            .firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag } ?: return emptyList()
        return under(top).flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        }
    }

    fun clickTag(tag: String) {
        nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    fun click(label: String) {
        withAction(label, SemanticsActions.OnClick).action!!.invoke()
    }

    fun type(label: String, text: String) {
        withAction(label, SemanticsActions.SetText).action!!.invoke(AnnotatedString(text))
    }

    /** The keyboard's action key (Done) in the field named [label]. */
    fun ime(label: String) {
        withAction(label, SemanticsActions.OnImeAction).action!!.invoke()
    }

    /** Waits for the sign-in screen and signs in with [email] and [password]. */
    fun signIn(email: String, password: String) {
        waitFor("sign-in screen") { "Sign in" in texts() }
        type("Email", email)
        type("Password", password)
        ime("Password")
    }
}

/** Ends [controller]'s activity, runs the frames its screens still asked for (none is left pending for the next test), and stops the stand-in. */
fun closeApp(controller: org.robolectric.android.controller.ActivityController<*>) {
    controller.pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    TestBackend.close()
}

/** Robolectric's active network reports no capabilities: give it internet, as a connected device's has. */
fun deviceOnline() {
    val connectivity = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)!!
    val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, caps)
}
