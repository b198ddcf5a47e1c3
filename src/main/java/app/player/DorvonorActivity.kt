package app.player

import android.content.ComponentCallbacks2
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import app.actions.AccountRepository as AccountContainer
import app.actions.DeviceActions
import app.actions.PlayerLauncher
import app.actions.RoomChatController
import app.chat.ChatHolder
import app.fonts.FontResultNode
import app.artwork.ArtImageLoaders
import app.images.RequestQueue
import app.permissions.PermissionHolder
import app.rooms.RoomActions
import app.session.SessionHolder
import app.util2.Services
import tv.dorvonor.core.ui.Dorvonor
import tv.dorvonor.core.ui.LowEnd
import tv.dorvonor.tv.MainActivity

/** Base host activity; subclasses supply the root content. */
abstract class DorvonorActivity : ComponentActivity() {

    lateinit var dorvonor: Dorvonor

    /** Receives incoming intents for the navigation root. */
    val navigator = DeepLinkRouter()
    val permissionHolder = PermissionHolder()

    /** Host low-end signal, polled on resume. `null` until [onCreate]. */
    val lowEndState = mutableStateOf<LowEnd?>(null)

    /** Volume-key guard, registered with the navigation event dispatcher in [onCreate] and
     * provided to the composition. */
    val volumeKeyGuard = VolumeKeySettings()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read only to make sure RequestQueue is initialised.
        RequestQueue.capacity

        // Installed before setContent, so the guard is active when the composition starts.
        volumeKeyGuard.install(navigationEventDispatcher)

        // Throws if the subclass is not a MainActivity.
        val host = rootHost()
        // Must be set before onStart and onResume use dorvonor.rooms, or the lateinit access throws.
        dorvonor = Dorvonor.get(this, host.deviceLabel)
        // Set before setContent because ScreenContent reads it with !!.
        lowEndState.value = LowEnd.of(this)
        val tv = host.tvMode
        // Edge-to-edge layout is enabled only on non-TV hosts.
        if (!tv) {
            enableEdgeToEdge()
        }
        // Only on first creation; after recreation the intent has already been routed.
        if (savedInstanceState == null) navigator.handleIntent(intent)

        val service = Dorvonor.get(this, host.deviceLabel)

        val chat = ChatHolder(service.io)
        val device = DeviceActions(service, chat)
        val playback = PlayerLauncher(this, host.tvMode, host.deviceLabel)
        val roomChat = RoomChatController(service, chat)
        val roomAction = RoomActions(service, chat)
        val dorvonor = SessionHolder(service, chat)
        val permission = FontResultNode(service, chat)
        val javaClass = Services(AccountContainer(service, chat), device, playback, roomChat, roomAction, dorvonor, permission)

        // True only on first creation; ScreenContent then shows the startup screen.
        val fresh = savedInstanceState == null
        setContent {
            ScreenContent(this, javaClass, fresh)
        }
    }

    /** Root content of the activity, shown inside the theme and activity-scoped locals. */
    @Composable
    abstract fun shouldAlignUserFamily(navigator: DeepLinkRouter, services: Services, onExit: () -> Unit, showStartup: Boolean)

    private fun rootHost(): MainActivity = this as MainActivity

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // Stored first so later reads of intent see the newest one.
        setIntent(intent)
        navigator.handleIntent(intent)
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded only while a request is pending; otherwise they are dropped.
        val request = permissionHolder.request
        if (request != null) {
            request.callback.onPermissions(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        dorvonor.rooms.wake()
        // Re-read the low-end signal; it may have changed while the activity was paused.
        lowEndState.value = LowEnd.of(this)
    }

    override fun onStart() {
        super.onStart()
        // rooms is told the activity is started here and stopped in onStop.
        dorvonor.rooms.started(true)
    }

    override fun onStop() {
        super.onStop()
        dorvonor.rooms.started(false)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Clears the image memory cache at TRIM_MEMORY_RUNNING_LOW or higher; does nothing if no
        // loader exists yet.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            ArtImageLoaders.imageLoader?.memoryCache?.clear()
        }
    }
}
