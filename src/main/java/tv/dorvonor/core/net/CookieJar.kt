package tv.dorvonor.core.net

import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * The session cookies of the API origin, kept in [file] as one Set-Cookie value a line, so they
 * outlive the process. Expired cookies are neither sent nor kept.
 */
class CookieJar(private val file: File) {
    private class Cookie(val value: String, val expiresAt: Long?)

    private val cookies = linkedMapOf<String, Cookie>()

    init {
        if (file.isFile) {
            synchronized(this) { store(runCatching { file.readLines() }.getOrDefault(emptyList())) }
        }
    }

    /** The Cookie header value, or null when no cookie is held. */
    @Synchronized
    fun header(): String? {
        drop(System.currentTimeMillis())
        return cookies.entries.joinToString("; ") { "${it.key}=${it.value.value}" }.ifEmpty { null }
    }

    /** Takes the Set-Cookie values of one response and writes the jar to its file if it changed. */
    @Synchronized
    fun save(setCookie: List<String>) {
        if (setCookie.isEmpty()) return
        if (store(setCookie)) write()
    }

    private fun store(lines: List<String>): Boolean {
        val now = System.currentTimeMillis()
        var changed = false
        for (line in lines) {
            val parts = line.split(';').map { it.trim() }
            val name = parts[0].substringBefore('=', "").trim()
            if (name.isEmpty()) continue
            val value = parts[0].substringAfter('=').trim().removeSurrounding("\"")
            var expiresAt: Long? = null
            var maxAge: Long? = null
            for (attr in parts.drop(1)) {
                val key = attr.substringBefore('=').trim().lowercase()
                val arg = attr.substringAfter('=', "").trim()
                when (key) {
                    "max-age" -> maxAge = arg.toLongOrNull()
                    "expires" -> expiresAt = runCatching {
                        ZonedDateTime.parse(arg, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli()
                    }.getOrNull()
                }
            }
            // Max-Age wins over Expires; a cookie already expired deletes the one held.
            maxAge?.let { expiresAt = now + it * 1000 }
            val gone = expiresAt?.let { it <= now } == true
            changed = if (gone) cookies.remove(name) != null || changed else {
                cookies[name] = Cookie(value, expiresAt)
                true
            }
        }
        return changed
    }

    private fun drop(now: Long) {
        if (cookies.values.removeAll { c -> c.expiresAt?.let { it <= now } == true }) write()
    }

    private fun write() {
        val text = cookies.entries.joinToString("") { (name, c) ->
            val expires = c.expiresAt?.let {
                "; Expires=" + DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC))
            }.orEmpty()
            "$name=${c.value}$expires\n"
        }
        runCatching {
            file.parentFile?.mkdirs()
            val tmp = File(file.path + ".tmp")
            tmp.writeText(text)
            if (!tmp.renameTo(file)) { file.writeText(text); tmp.delete() }
        }
    }
}
