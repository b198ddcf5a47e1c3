package trailer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.player.YouTubePlayerLoader
import kotlinx.coroutines.CoroutineScope

/** Draws a trailer's [Play] and reports its player's playing, ended and error calls. */
interface TrailerRenderer {
    @Composable
    fun render(play: Play, soundOn: Boolean, modifier: Modifier, onPlaying: () -> Unit, onEnded: () -> Unit, onFailed: () -> Unit)

    companion object {
        /** The video service's embedded player in a WebView. */
        val Default: TrailerRenderer = WebTrailerRenderer
    }
}

/** A renderer provided over the default one; none by default. */
val LocalTrailerRenderer = staticCompositionLocalOf<TrailerRenderer?> { null }

/**
 * The player page that [YouTubePlayerLoader] writes, in a WebView that navigates nowhere
 * ([OverrideUrlClient]); the page calls back through its `Dorvonor` bridge, and the sound follows
 * [soundOn] through the page's `sound(on)`.
 */
private object WebTrailerRenderer : TrailerRenderer {
    @SuppressLint("SetJavaScriptEnabled")
    @Composable
    override fun render(play: Play, soundOn: Boolean, modifier: Modifier, onPlaying: () -> Unit, onEnded: () -> Unit, onFailed: () -> Unit) {
        val context = LocalContext.current
        val playingNow by rememberUpdatedState(onPlaying)
        val endedNow by rememberUpdatedState(onEnded)
        val failedNow by rememberUpdatedState(onFailed)
        val view = remember {
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.mediaPlaybackRequiresUserGesture = false
                setBackgroundColor(Color.BLACK)
                webViewClient = OverrideUrlClient()
                // The page calls these on the WebView's own thread; the player is told on the main thread.
                val main = Handler(Looper.getMainLooper())
                addJavascriptInterface(object {
                    @JavascriptInterface fun playing() { main.post { playingNow() } }
                    @JavascriptInterface fun ended() { main.post { endedNow() } }
                    @JavascriptInterface fun error() { main.post { failedNow() } }
                }, "Dorvonor")
            }
        }
        // A new play loads its page, muted unless sound is on.
        @Suppress("UNCHECKED_CAST")
        LaunchedEffect(play) { (YouTubePlayerLoader(view, play, !soundOn, null) as suspend CoroutineScope.() -> Unit)(this) }
        LaunchedEffect(soundOn) { view.evaluateJavascript("sound($soundOn)", null) }
        // Loading stops and a blank page replaces the content before destroy (WebViewFactory kind 0 gives DisposeAction 15).
        DisposableEffect(view, WebViewFactory(view, 0) as DisposableEffectScope.() -> DisposableEffectResult)
        AndroidView(WebViewFactory(view, 1) as (Context) -> WebView, modifier)
    }
}
