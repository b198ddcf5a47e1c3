package app.icons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

// The detail's icons; their art is not in the repo, so each is a plain one-colour placeholder shape.
private fun shape(name: String, path: String, color: Color): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .addPath(PathParser().parsePathString(path).toNodes(), fill = SolidColor(color))
        .build()

/** A score of 60% and above. */
val RtFreshIcon: ImageVector by lazy { shape("RtFresh", "M12 2a10 10 0 1 0 0.01 0z", Color(0xFFFA320A)) }

/** A score below 60%. */
val RtRottenIcon: ImageVector by lazy { shape("RtRotten", "M12 2a10 10 0 1 0 0.01 0z", Color(0xFF0AC855)) }

/** The read-more toggle's chevron (turned 180 degrees when expanded). */
val ExpandIcon: ImageVector by lazy { shape("Expand", "M5 8h14l-7 8z", Color.White) }

/** The play mark on a trailer card and the Play button. */
val PlayIcon: ImageVector by lazy { shape("Play", "M8 5v14l11-7z", Color.White) }
