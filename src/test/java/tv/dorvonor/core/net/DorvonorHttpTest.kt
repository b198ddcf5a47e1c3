/*
 * Robolectric tests check how the HTTP client retries, turns status codes and bodies into ApiError
 * values, stores cookies from error responses and caps body size. Some cases use a stub backend
 * with extra routes, closed after each test; the retry case uses loopback ports that refuse
 * connections until a raw socket server comes up after a set delay.
 */
package tv.dorvonor.core.net

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.backend.Response
import stub.backend.StubBackend
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DorvonorHttpTest {
    private val backend = StubBackend.start()
    private val tv = Install(backend)

    @After fun stop() = backend.close()

    /** A loopback URL that refuses connections, and starts answering {"up":true} after [upAfterMs] if given. */
    private fun downThenUp(upAfterMs: Long?): String {
        val loopback = InetAddress.getLoopbackAddress()
        // Binding port 0 picks a free port, and closing it at once leaves connections to it
        // refused until the thread binds it again.
        val port = ServerSocket(0, 50, loopback).use { it.localPort }
        // A daemon thread so that its endless accept loop does not keep the JVM alive.
        if (upAfterMs != null) thread(isDaemon = true) {
            Thread.sleep(upAfterMs)
            val server = ServerSocket(port, 50, loopback)
            while (true) server.accept().use { s ->
                s.getInputStream().read(ByteArray(8192))
                // Content-Length 11 is the length of the body {"up":true}.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 11\r\nConnection: close\r\n\r\n{\"up\":true}".toByteArray())
            }
        }
        return "http://127.0.0.1:$port"
    }

    @Test fun onlyAGetIsRetriedAndOnlyOnce() {
        // The retry waits 400 ms, so a server up after 150 ms answers it.
        val get = DorvonorHttp(downThenUp(150), tv.jar)
        assertEquals(true, (get.request("GET", "/api/x") as JSONObject).getBoolean("up"))
        val post = DorvonorHttp(downThenUp(150), tv.jar)
        // POST is not retried, so it fails with network although the server is up after 150 ms.
        assertEquals("network", apiError { post.request("POST", "/api/x", JSONObject()) }.code)
        // The server comes up only after the one retry has failed too.
        val late = DorvonorHttp(downThenUp(1500), tv.jar)
        assertEquals("network", apiError { late.request("GET", "/api/x") }.code)
        // The client rejects the path /health with IllegalArgumentException instead of an
        // ApiError.
        assertThrows(IllegalArgumentException::class.java) { tv.http.request("GET", "/health") }
    }

    @Test fun statusAndBodyBecomeTheApiError() {
        backend.server.route("GET", "/api/test/teapot") { _, _ -> Response(502, "<html>bad gateway</html>".toByteArray(), "text/html") }
        val missing = apiError { tv.http.request("GET", "/api/nothing-here") }
        // A JSON error from the server keeps its own code together with the status.
        assertEquals(404 to "not_found", missing.status to missing.code)
        val gateway = apiError { tv.http.request("GET", "/api/test/teapot") }
        // A non-JSON error body becomes http-<status> with a null body.
        assertEquals(502 to "http-502", gateway.status to gateway.code)
        assertNull(gateway.body)
        // A body's retryAfterSeconds wins over the header; without it the header counts.
        tv.signIn(StubBackend.ADA_EMAIL, StubBackend.ADA_PASSWORD)
        val kids = tv.account.profiles().profiles[1]
        // After five wrong PINs the next try reports a wait of about 60 s, and the range allows
        // for a second passing.
        repeat(5) { tv.account.verifyPin(kids.id, "0000") }
        assertEquals(true, tv.account.verifyPin(kids.id, "0000").retryAfterSeconds in 59..60)
        repeat(5) { apiError { tv.account.signIn(StubBackend.BEN_EMAIL, "wrong-password") } }
        // After five wrong sign-ins even the right password is rate limited, with a wait of about
        // 900 s.
        val limited = apiError { tv.account.signIn(StubBackend.BEN_EMAIL, StubBackend.BEN_PASSWORD) }
        assertEquals("rate-limited", limited.code)
        assertEquals(true, limited.retryAfterSeconds in 899..900)
        // 2.1 s in the body rounds up to 3, and the body wins over the header's 60.
        assertEquals(3, DorvonorHttp.retryAfter(JSONObject().put("retryAfterSeconds", 2.1), "60"))
        // With no body, an HTTP date already past gives 0.
        assertEquals(0, DorvonorHttp.retryAfter(null, "Wed, 21 Oct 2015 07:28:00 GMT"))
    }

    @Test fun cookiesAreSavedFromErrorsToo() {
        // The error response also sets a cookie.
        backend.server.route("POST", "/api/test/deny") { _, _ ->
            Response(409, """{"error":"denied"}""".toByteArray(), headers = listOf("Set-Cookie" to "seen=1; Path=/"))
        }
        assertEquals("denied", apiError { tv.http.request("POST", "/api/test/deny", JSONObject()) }.code)
        // The cookie is stored even though the request failed.
        assertEquals("seen=1", tv.jar.header())
    }

    @Test fun bodiesOverFourMebibytesAreRefused() {
        // 4 shl 20 is 4 194 304 bytes.
        val limit = 4 shl 20
        // A JSON string of exactly the limit in bytes, and one byte more.
        backend.server.route("GET", "/api/test/size/(\\d+)") { _, p ->
            Response(200, ("\"" + "a".repeat(p[0].toInt() - 2) + "\"").toByteArray())
        }
        // A body of exactly the limit is read and parsed, giving a string of limit - 2 characters.
        assertEquals(limit - 2, (tv.http.request("GET", "/api/test/size/$limit") as String).length)
        // One byte over the limit fails as invalid-response.
        assertEquals("invalid-response", apiError { tv.http.request("GET", "/api/test/size/${limit + 1}") }.code)
    }
}
