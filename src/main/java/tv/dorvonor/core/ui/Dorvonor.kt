package tv.dorvonor.core.ui

import android.content.Context
import tv.dorvonor.core.BuildConfig
import tv.dorvonor.core.call.WebRtcPlatform
import tv.dorvonor.core.net.AccountApi
import tv.dorvonor.core.net.CatalogueApi
import tv.dorvonor.core.net.CookieJar
import tv.dorvonor.core.net.DorvonorHttp
import tv.dorvonor.core.net.LegacyCookieImport
import tv.dorvonor.core.room.Rooms
import java.io.File
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** App-wide singleton: shared cookie jar + typed API clients. */
class Dorvonor private constructor(context: Context, val deviceLabel: String) {
    /**
     * Kept under noBackupFilesDir so that session cookies are left out of Android auto-backup.
     */
    private val jar = CookieJar(File(context.noBackupFilesDir, "dorvonor-cookies"))

    /**
     * Initializers run in declaration order, so the import finishes before any client below uses
     * the jar.
     */
    init {
        // Pull cookies from the legacy store into the jar.
        LegacyCookieImport.run(context, jar)
    }

    /** The API base: the `dorvonor.baseUrl` system property where runs and tests set it, else the build's. */
    private val baseUrl = System.getProperty("dorvonor.baseUrl") ?: BuildConfig.BASE_URL

    val http = DorvonorHttp(baseUrl, jar)

    /**
     * This client shares the jar with http, so cookies set through either client are sent by both.
     */
    val playHttp = DorvonorHttp(baseUrl, jar, 20000)
    val account = AccountApi(http, deviceLabel)
    val catalogue = CatalogueApi(http)

    // Rooms reads the current cookie header from the shared jar.
    val rooms = Rooms(
        http = http,
        baseUrl = baseUrl,
        cookieHeader = { jar.header() },
        platform = WebRtcPlatform(context),
    )

    // Single daemon thread: background API work runs in order off the main thread.
    val io: ExecutorService =
        Executors.newSingleThreadExecutor { r ->
            Thread(r, "dorvonor-api").apply { isDaemon = true }
        }

    companion object {
        @Volatile private var instance: Dorvonor? = null

        fun get(context: Context, deviceLabel: String): Dorvonor =
            instance ?: synchronized(this) {
                // Only the first caller's deviceLabel is kept, and later arguments are ignored.
                // Holding the application context avoids keeping an Activity alive.
                instance ?: Dorvonor(context.applicationContext, deviceLabel).also { instance = it }
            }

        /** Two- or three-letter lowercase language code of the default locale, else "en". */
        fun lang(): String =
            Locale.getDefault().language.lowercase(Locale.ROOT)
                .takeIf { it.matches(Regex("^[a-z]{2,3}$")) } ?: "en"
    }
}
