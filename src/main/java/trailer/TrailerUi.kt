/*
 * Draws the hero trailer and its round sound toggle from a TrailerPlayer's states. The sound
 * button appears only once a play exists and ready is true. Sound toggles from an accessibility
 * click or from the D-pad centre key being released, and focus changes the colours, border and
 * icon tint. trailerView fades the renderer's output in as ready flips, through a
 * GraphicsLayerScale of kind 0. It passes the renderer the current play, the sound flag and three
 * callbacks bound to the player. createSoundIcon turns a path string into the white 24 dp vectors
 * the button shows.
 */
package trailer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.LocalAppColors as AppColorsLocal
import app.shared.HeaderFactory
import app.screens.ActionDispatcher
import app.ui.AppIcon as SizedIcon
import tv.dorvonor.tv.R

/**
 * Each icon is built once, on the first read of value, and then shared by every button.
 */
val soundOffIcon = lazy(HeaderFactory(18))
val soundOnIcon = lazy(HeaderFactory(19))

@Composable
fun soundButton(trailer: TrailerPlayer, scrollRatio: Dp, modifier: Modifier) {
    // Nothing is composed before a play exists and ready is true, so the button never shows while
    // the trailer is still transparent.
    if (trailer.currentPlay == null || !trailer.ready.value) return
    val colors = AppColorsLocal.current
    // Local to this composition; it drives the fill, border width and colour, and icon tint.
    var focused by remember { mutableStateOf(false) }
    // Both strings follow isSoundOn, a State read, so toggling recomposes them with the new state.
    val description = stringResource(if (trailer.isSoundOn) R.string.dorvonor_trailer_sound_on else R.string.dorvonor_trailer_sound_off)
    val stateDescription = stringResource(if (trailer.isSoundOn) R.string.f_unmute else R.string.f_mute)
    // The box is scrollRatio square and the icon half of that: a 48 dp button gives a 24 dp icon.
    Box(
            modifier = modifier
                    .size(scrollRatio)
                    .testTag("hero-sound")
                    .clip(CircleShape)
                    .background(if (focused) Color.White else Color(0x8C000000))
                    .border(
                            (if (focused) 3 else 1).dp,
                            if (focused) colors.focusRing else Color(0x40FFFFFF),
                            CircleShape
                    )
                    .semantics {
                        contentDescription = description
                        this.stateDescription = stateDescription
                        // An accessibility click toggles sound as well and reports the action as
                        // handled.
                        onClick {
                            trailer.toggleSound()
                            true
                        }
                    }
                    .then(
                            Modifier
                                    .onFocusChanged { focused = it.isFocused }
                                    .onKeyEvent {
                                        // Only KeyUp toggles, so one press of the centre key flips
                                        // sound once rather than on both down and up events.
                                        if (it.type == KeyEventType.KeyUp && it.key == Key.DirectionCenter) {
                                            trailer.toggleSound()
                                            true
                                        } else {
                                            // Other keys aren't consumed, so they keep
                                            // propagating, for example to move focus.
                                            false
                                        }
                                    }
                                    .focusable()
                    ),
            contentAlignment = Alignment.Center
    ) {
        // The icon is dark on the white focused fill and white on the translucent black one.
        SizedIcon(
                if (trailer.isSoundOn) soundOnIcon.value as ImageVector else soundOffIcon.value as ImageVector,
                scrollRatio * 0.5f,
                if (focused) Color(0xFF0B0B0C) else Color.White
        )
    }
}

@Composable
fun BoxScope.trailerView(trailer: TrailerPlayer, modifier: Modifier = Modifier) {
    // With no current play, nothing is drawn.
    val play = trailer.currentPlay ?: return
    // A renderer provided through LocalTrailerRenderer wins; TrailerRenderer.Default is used when
    // none is provided.
    val renderer = LocalTrailerRenderer.current ?: TrailerRenderer.Default
    // Animates over 400 ms between 0 and 1 as ready changes, so the trailer fades in rather than
    // popping and stays composed while transparent.
    val alpha = animateFloatAsState(if (trailer.ready.value) 1.0f else 0.0f, tween(400), label = "trailer")
    // The layer block is remembered per alpha State, so it is built once and rereads the animated
    // value on each frame.
    Box(
            modifier = modifier.align(Alignment.Center).fillMaxSize()
                    .graphicsLayer(remember(alpha) { GraphicsLayerScale(alpha, 0) })
                    .testTag("hero-trailer")
                    .semantics(properties = remember { {} })
    ) {
        // Read here so a sound toggle recomposes this content and the renderer receives the new
        // flag.
        val soundOn = trailer.isSoundOn
        // Each callback is remembered per trailer, so the renderer gets the same objects across
        // recompositions unless the player changes.
        val onPlaying = remember(trailer) {
            ActionDispatcher(0, trailer, TrailerPlayer::class.java, "playingHeard", "playingHeard()V", 0, 14)
        } as () -> Unit
        val onEnded = remember(trailer) {
            ActionDispatcher(0, trailer, TrailerPlayer::class.java, "ended", "ended()V", 0, 15)
        } as () -> Unit
        val onFailed = remember(trailer) {
            ActionDispatcher(0, trailer, TrailerPlayer::class.java, "failed", "failed()V", 0, 16)
        } as () -> Unit
        // The renderer fills the box; the three callbacks let it report to the player when
        // playback is heard, ends or fails.
        renderer.render(play, soundOn, Modifier.fillMaxSize(), onPlaying, onEnded, onFailed)
    }
}

/**
 * Builds a 24 by 24 dp vector over a 24-unit viewport, so one path unit is one dp, filled solid
 * white.
 */
fun createSoundIcon(str: String): ImageVector {
    val builder = ImageVector.Builder("Sound", 24.dp, 24.dp, 24.0f, 24.0f)
    builder.addPath(
            pathData = addPathNodes(str),
            fill = SolidColor(Color.White)
    )
    return builder.build()
}
