package tv.dorvonor.core.net

import android.content.Context
import java.io.File

/**
 * One-shot move of the cookies an older version kept under filesDir (which Android backs up) into
 * the jar under noBackupFilesDir. The old file holds one Set-Cookie value a line, like the jar's.
 */
object LegacyCookieImport {
    const val FILE = "dorvonor-cookies"

    fun run(context: Context, jar: CookieJar) {
        val legacy = File(context.filesDir, FILE)
        if (!legacy.isFile) return
        val lines = runCatching { legacy.readLines() }.getOrDefault(emptyList())
        // A cookie the jar already holds is newer than the old copy, so that copy is skipped.
        val held = jar.header().orEmpty()
        jar.save(lines.filter { it.isNotBlank() && keepLine(held, it) })
        legacy.delete()
    }

    /** Whether [line] names a cookie that the Cookie [header] does not carry yet. */
    fun keepLine(header: String, line: String): Boolean {
        val name = line.substringBefore(';').substringBefore('=').trim()
        return name.isNotEmpty() && header.split(';').none { it.substringBefore('=').trim() == name }
    }
}
