/*
 * Key of a Resources.Theme and a resource id; equal pairs compare equal.
 */
package app.imagecache

import android.content.res.Resources

internal data class ThemeKey(
    val theme: Resources.Theme,
    val id: Int
) {
    override fun toString(): String = "Key(theme=$theme, id=$id)"
}
