/*
 * Robolectric tests persist cookies through CookieJar to a temporary file and import an older
 * cookie file into the jar. Each check reads through a new CookieJar over the same file, so
 * header() reports what was saved to disk rather than what one instance holds.
 */
package tv.dorvonor.core.net

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class CookieJarTest {
    private val file = File(Files.createTempDirectory("jar").toFile(), "dorvonor-cookies")

    @Test fun cookiesOutliveTheJarUntilTheyExpire() {
        val jar = CookieJar(file)
        // Attributes are stripped, the cookie whose Expires time has passed is left out, and the
        // rest keep their order.
        jar.save(listOf("sid=abc; Path=/; HttpOnly", "did=dev-1; Max-Age=600", "old=x; Expires=Wed, 21 Oct 2015 07:28:00 GMT"))
        assertEquals("sid=abc; did=dev-1", CookieJar(file).header())
        // An empty value with Max-Age=0 deletes sid.
        jar.save(listOf("sid=; Max-Age=0"))
        assertEquals("did=dev-1", CookieJar(file).header())
        jar.save(listOf("did=dev-1; Max-Age=1"))
        // Sleeping a little over one second lets the 1-second Max-Age run out.
        Thread.sleep(1100)
        assertNull(CookieJar(file).header())
    }

    @Test fun legacyCookiesMoveIntoTheJarOnce() {
        val context = RuntimeEnvironment.getApplication() as Context
        val legacy = File(context.filesDir, "dorvonor-cookies")
        // The legacy file holds one cookie per line, with attributes allowed.
        legacy.writeText("sid=old\ndid=dev-9; Path=/\n")
        val jar = CookieJar(file)
        jar.save(listOf("sid=new"))
        LegacyCookieImport.run(context, jar)
        // sid saved in the jar beats the legacy value, and did is carried over from the legacy
        // file.
        assertEquals("sid=new; did=dev-9", jar.header())
        // The legacy file is deleted after import, so it is imported only once.
        assertFalse(legacy.exists())
    }
}
