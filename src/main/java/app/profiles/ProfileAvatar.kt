/*
 * Draws a profile's avatar as a filled circle with the name's first letter in white at its centre.
 * The fill comes from the profile's own colour string, or the theme accent when that string is
 * missing or cannot be parsed.
 */
package app.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import app.theme.LocalAppColors
import app.theme.textStyle
import app.ui.AppText
import tv.dorvonor.core.net.Profile

/** A profile's round avatar: its colour with the first letter of its name, read out as [label]. */
@Composable
fun ProfileAvatar(profile: Profile, label: String, size: Dp) {
    // Android's parseColor throws on a string it cannot read; runCatching turns that into null, so
    // a bad value falls back to the accent just as a missing one does.
    val colour = profile.avatarColor
        ?.let { runCatching { Color(android.graphics.Color.parseColor(it)) }.getOrNull() }
        ?: LocalAppColors.current.accent
    // The clip comes before the background, so the fill is painted only inside the circle.
    Box(
        Modifier.size(size).clip(CircleShape).background(colour).semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        // The letter is half the avatar's size in design pixels, so a 64 dp avatar gets
        // textStyle(32) before screen scaling; an empty name gives an empty string and a bare
        // circle.
        AppText(profile.name.take(1).uppercase(), textStyle(size.value / 2, FontWeight.Bold, Color.White))
    }
}
