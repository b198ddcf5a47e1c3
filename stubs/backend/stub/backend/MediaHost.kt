// Stand-in for the service's media host (not the real CDN): the https origin that /api/playback/direct links point
// at, on a loopback port of this JVM. Its certificate is made on first use with the JDK's keytool (self-signed, for
// localhost); trustOnThisJvm() lets this JVM's HTTPS clients (the player's) accept it. It serves the media of the
// tokens the play area allowed, with byte ranges.
package stub.backend

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import java.util.Collections
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread

object MediaHost {
    private const val PASSWORD = "media-host"
    private val allowed = Collections.synchronizedSet(HashSet<String>())

    private val keyStore: KeyStore by lazy {
        val file = File(Files.createTempDirectory("media-host").toFile(), "media.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val p = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "media", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "30",
            "-storetype", "PKCS12", "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD,
        ).redirectErrorStream(true).start()
        val out = p.inputStream.readBytes().toString(Charsets.UTF_8)
        check(p.waitFor() == 0) { "keytool failed: $out" }
        KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
    }

    /** The loopback port, the server started on first use. */
    val port: Int by lazy {
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, PASSWORD.toCharArray()) }
        val ctx = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val server = ctx.serverSocketFactory.createServerSocket(0, 50, InetAddress.getLoopbackAddress()) as SSLServerSocket
        thread(isDaemon = true, name = "media-host") {
            while (true) {
                val s = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { s.use { serve(it) } }
            }
        }
        server.localPort
    }

    /** Lets [token]'s media be fetched. */
    fun allow(token: String) {
        allowed += token
    }

    /** Makes this JVM's HttpsURLConnection clients trust the media host's certificate. */
    fun trustOnThisJvm() {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }.socketFactory)
    }

    private fun line(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (sb.isEmpty()) null else sb.toString()
            if (c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }

    private fun serve(s: Socket) {
        val input = BufferedInputStream(s.getInputStream())
        val request = line(input) ?: return
        val headers = generateSequence { line(input)?.takeIf { it.isNotEmpty() } }
            .associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
        val parts = request.split(' ')
        val token = Regex("^/media/([A-Za-z0-9_.-]+)\\.wav$").matchEntire(parts.getOrElse(1) { "" })?.groupValues?.get(1)
        val out = s.getOutputStream()
        if (parts[0] !in setOf("GET", "HEAD") || token == null || token !in allowed) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            out.flush()
            return
        }
        val media = Media.wav
        val range = Regex("^bytes=(\\d+)-(\\d*)$").matchEntire(headers["range"] ?: "")
        // A first byte at or past the end (bytes=9000- on this 8044-byte file) still gets a 206
        // here, with Content-Length 0, while RFC 7233 answers 416 Range Not Satisfiable. A range
        // whose last byte comes before its first is answered here too, while RFC 7233 has such a
        // header ignored.
        val from = range?.groupValues?.get(1)?.toInt()?.coerceAtMost(media.size) ?: 0
        val to = range?.groupValues?.get(2)?.toIntOrNull()?.coerceAtMost(media.size - 1) ?: (media.size - 1)
        val status = if (range != null) "206 Partial Content" else "200 OK"
        val extra = if (range != null) "Content-Range: bytes $from-$to/${media.size}\r\n" else ""
        out.write(("HTTP/1.1 $status\r\nContent-Type: audio/wav\r\nAccept-Ranges: bytes\r\n$extra" +
            "Content-Length: ${to - from + 1}\r\nConnection: close\r\n\r\n").toByteArray())
        if (parts[0] == "GET") out.write(media, from, to - from + 1)
        out.flush()
    }
}
