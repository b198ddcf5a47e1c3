/*
 * Opens a WebRtcStack for each call, passing it the application context, the video choice, the
 * low-RAM flag and the post callback. Before that, it makes sure the webrtc library has been
 * initialised. A synchronized method with a volatile flag runs PeerConnectionFactory.initialize
 * once per process, however many platforms or calls are opened.
 */
package tv.dorvonor.core.call

import android.content.Context
import livekit.org.webrtc.PeerConnectionFactory
import tv.dorvonor.core.ui.LowEnd

/** A CallPlatform backed by the webrtc mesh stack. */
class WebRtcPlatform(context: Context) : CallPlatform {
    private val app = context.applicationContext

    override fun open(withVideo: Boolean, post: (() -> Unit) -> Unit): CallStack? {
        init(app)
        return WebRtcStack(
            app,
            withVideo,
            LowEnd.of(app).lowRam,
            post,
        )
    }

    companion object {
        /** Initialise Android webrtc once per process. */
        @Volatile
        private var initialised = false

        @Synchronized
        private fun init(context: Context) {
            if (initialised) return
            PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context)
                    .createInitializationOptions(),
            )
            initialised = true
        }
    }
}
