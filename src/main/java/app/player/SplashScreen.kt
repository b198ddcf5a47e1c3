/*
 * Plays a single Lottie splash picked by theme and motion settings, then calls onDone when it
 * completes, or at once under reduced motion. While shown, it reports to the SplashGate from
 * LocalSplashGate and swallows all pointer input through actionDispatchLoop.
 */
package app.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import app.theme.LocalAppColors
import app.theme.LocalLowEnd
import app.theme.ThemeMode
import tv.dorvonor.tv.R

/**
 * Defaults to a fresh SplashGate when no provider supplies one; being static, a change in the
 * provided value recomposes everything below.
 */
val LocalSplashGate = staticCompositionLocalOf { SplashGate() }

@Composable
fun SplashScreen(
    appVersion: Int,
    onDone: () -> Unit,
) {
    val light = LocalAppColors.current.theme == ThemeMode.ROOM
    val lowEnd = LocalLowEnd.current
    val reduce = lowEnd.reducedMotion
    val resource =
        if (reduce) {
            if (light) R.raw.dorvonor_reduced_room else R.raw.dorvonor_reduced_night
        } else {
            // The variant rotates with appVersion: version 7 gives 7 % 3 = 1, so the b3 files are
            // used. A negative version yields a negative remainder and takes the else branch.
            when (appVersion % 3) {
                0 -> if (light) R.raw.dorvonor_b1_room else R.raw.dorvonor_b1_night
                1 -> if (light) R.raw.dorvonor_b3_room else R.raw.dorvonor_b3_night
                else -> if (light) R.raw.dorvonor_b7_room else R.raw.dorvonor_b7_night
            }
        }
    val composition by
        rememberLottieComposition(LottieCompositionSpec.RawRes(resource))
    // With reduced motion it is not played, so progress stays at its start.
    val progress by animateLottieCompositionAsState(composition, isPlaying = !reduce, iterations = 1)
    // With reduced motion nothing plays, so finish right away;
    // otherwise finish once the animation has played through.
    LaunchedEffect(Unit) {
        if (reduce) onDone()
    }
    // Keyed on progress so the check reruns for every new progress value.
    LaunchedEffect(progress) {
        if (progress >= 1f) onDone()
    }
    val splashGate = LocalSplashGate.current
    // Keyed on the gate, so a replaced gate gets onHidden before the new one gets onShown.
    DisposableEffect(splashGate) {
        splashGate.onShown()
        onDispose { splashGate.onHidden() }
    }
    Box(
        Modifier
            .fillMaxSize()
            .testTag("startup")
            .background(if (light) Color(0xFFE71938) else Color(0xFF0B0A0B))
            .pointerInput(Unit) { awaitPointerEventScope { actionDispatchLoop() } },
    ) {
        // Under reduced motion this pins the final frame instead of the unplayed progress.
        LottieAnimation(
            composition = composition,
            progress = { if (reduce) 1f else progress },
            modifier = Modifier.fillMaxSize(),
        )
    }
}
