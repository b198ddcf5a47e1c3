package tv.dorvonor.core.room

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * A hand-rolled RFC 6455 WebSocket client.
 *
 * <h3>What it supports</h3>`ws://` and `wss://` URLs, additional upgrade headers, masking
 * of every outgoing frame, unfragmented send frames, reassembly of fragmented incoming
 * messages, pings/pongs and the closing handshake. Frames with reserved bits set are
 * answered with a closing `1002`; no extensions are requested in the handshake.
 *
 * <h3>Shutdown and abort</h3>[close] is the protocol shutdown: it sends a close frame and
 * waits up to [CLOSE_WAIT_MS] for the peer before closing the socket hard, so that an
 * unresponsive server cannot keep the reader thread alive forever.
 * [abort] is the hard shutdown: no close frame, the sockets are closed immediately.
 *
 * @property url       `ws(s)://host[:port]/path`.
 * @property headers   Additional upgrade headers.
 * @property cleartext Decides whether `ws://` may be used for a host.
 */
internal class WebSocketClient(
    private val url: String,
    private val headers: Map<String, String>,
    private val events: TransportEvents,
    private val connectTimeoutMs: Int = 10_000,
    private val ssl: SSLSocketFactory = SSLSocketFactory.getDefault() as SSLSocketFactory,
    private val verifier: HostnameVerifier =
        HttpsURLConnection.getDefaultHostnameVerifier(),
    private val cleartext: (String) -> Boolean = { host: String ->
        cleartextAllowed(host)
    },
) : Transport {

    @Volatile
    private var socket: Socket? = null

    // The plain TCP socket is kept apart from the TLS socket wrapped around it, so that hardClose
    // can close it and unblock a connect or TLS handshake that is still running.
    @Volatile
    private var raw: Socket? = null

    /**
     * `true` once the server has accepted the upgrade with `101`. `send` works only
     * in this case.
     */
    @Volatile
    private var open = false

    @Volatile
    private var out: OutputStream? = null
    private val writeLock = Any()
    private val random = SecureRandom()

    /** Guarantee [TransportEvents.onClosed] exactly once (all closing paths). */
    private val ended = AtomicBoolean(false)

    /** Set by [close] and [abort]; stops sending and a connect that is still under way. */
    @Volatile
    private var closing = false

    /** Code and reason of a shutdown we started; reported instead of `1006` when the socket drops. */
    @Volatile
    private var sentClose: Pair<Int, String>? = null

    /** Bytes read so far of the answer to the handshake. */
    private var headerBytes = 0

    private fun readLine(input: InputStream): String {
        val line = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) throw EOFException()
            // The count runs across the status line and all header lines, including the line
            // feeds.
            if (++headerBytes > MAX_HEADER_BYTES) {
                throw IOException("upgrade answer too long")
            }
            if (b == '\n'.code) {
                return line.toString().trimEnd('\r')
            }
            // Each byte becomes one char (ISO-8859-1 style), which is enough for ASCII headers.
            line.append(b.toChar())
        }
    }

    /** Starts the reader thread (connect → handshake → read → deliver). */
    fun start(): WebSocketClient {
        // A daemon thread does not keep the JVM alive.
        Thread(
            { run() },
            "dorvonor-ws",
        ).apply { isDaemon = true }.start()
        return this
    }

    override fun send(text: String): Boolean {
        if (!open || closing) return false
        return try {
            frame(OP_TEXT, text.toByteArray(Charsets.UTF_8))
            true
        } catch (_: IOException) {
            // Closing the socket makes the reader fail and report onClosed.
            runCatching { socket?.close() }
            false
        }
    }

    override fun abort(code: Int, reason: String) {
        // An earlier close keeps its code and reason; abort does not overwrite them.
        if (sentClose == null) sentClose = Pair(code, reason)
        closing = true
        hardClose()
    }

    override fun close(code: Int, reason: String) {
        // close is one-shot. Before the upgrade no close frame can be sent, so the sockets are
        // closed at once and sentClose stays unset.
        if (closing) return
        closing = true
        if (!open) {
            hardClose()
            return
        }
        sentClose = Pair(code, reason)
        try {
            frame(OP_CLOSE, closePayload(code, reason))
            // Give the peer CLOSE_WAIT_MS to answer the close frame, then close hard.
            reaper.schedule(
                Runnable { hardClose() },
                CLOSE_WAIT_MS,
                TimeUnit.MILLISECONDS,
            )
        } catch (_: IOException) {
            // Stream no longer writable.
            hardClose()
        }
    }

    // ----------------------------------------------------------------------
    // reader thread
    // ----------------------------------------------------------------------

    private fun run() {
        var code = 1006
        var why = ""
        var cleartextRefused = false
        try {
            val uri = URI(url)
            val secure = when (uri.scheme) {
                "wss" -> true
                "ws" -> false
                else -> throw IOException("not a WebSocket URL")
            }
            val host = uri.host ?: throw IOException("no host")
            val port = if (uri.port != -1) {
                uri.port
            } else if (secure) {
                443
            } else {
                80
            }

            if (!secure && !cleartext(host)) {
                cleartextRefused = true
                throw IOException(CLEARTEXT_REFUSED)
            }

            val plain = Socket()
            // The socket is published before connect so that abort can close it mid-connect. The
            // closing check right after covers a close or abort that ran before it was published.
            socket = plain
            this.raw = plain
            // close() or abort() already ran: do not connect.
            if (closing) throw IOException("closed")
            plain.connect(
                InetSocketAddress(host, port),
                connectTimeoutMs,
            )
            // This timeout also bounds the wait for the upgrade answer during the handshake.
            plain.soTimeout = connectTimeoutMs
            plain.tcpNoDelay = true
            val sock: Socket = if (secure) {
                val secured = ssl.createSocket(
                    plain,
                    host,
                    port,
                    true,
                ) as SSLSocket
                // From here on, socket refers to the TLS socket, so send and the final close go
                // through TLS. A socket from SSLSocketFactory does not check the hostname itself,
                // so the verifier checks the session against host after the handshake.
                secured.also { socket = it }.also {
                    it.startHandshake()
                    if (!verifier.verify(host, it.session)) {
                        throw SSLPeerUnverifiedException("hostname $host")
                    }
                }
            } else {
                plain
            }

            val input =
                BufferedInputStream(sock.getInputStream())
            val output = sock.getOutputStream()
            handshake(
                uri,
                host,
                port,
                secure,
                input,
                output,
            )
            // A close during the handshake found open still false, so the connection stops here
            // instead of opening.
            if (closing) throw IOException("closed")

            sock.soTimeout = 0 // ab jetzt Lesen beliebig lang
            // out is set before open, so a send that sees open == true also finds a stream to
            // write to.
            out = output
            open = true
            events.onOpen()

            val closed = readLoop(input)
            code = closed.first
            why = closed.second
        } catch (e: Refused) {
            why = "http-${e.status}"
        } catch (e: ProtocolError) {
            code = e.code
            why = e.message ?: ""
            // The close frame is best effort. Before the upgrade, out is null and frame throws,
            // which runCatching swallows.
            runCatching { frame(OP_CLOSE, closePayload(e.code, why)) }
        } catch (e: IOException) {
            // A sentClose set by close or abort overrides this reason.
            if (cleartextRefused) {
                why = CLEARTEXT_REFUSED
            }
            // A connection lost without a close frame is abnormal: 1006
            // (RFC 6455 §7.1.5). A shutdown we started ourselves (sentClose set
            // by close()/abort()) reports its own code and reason instead.
            sentClose?.let {
                code = it.first
                why = it.second
            }
        } catch (_: RuntimeException) {
            // Unexpected internal error: onClosed still goes out with the
            // default code 1006 instead of the thread dying silently.
        } finally {
            // open is cleared first so that send refuses before the sockets go down.
            open = false
            runCatching { socket?.close() }
            runCatching { raw?.close() }
            // Only the first caller reports onClosed.
            if (ended.compareAndSet(false, true)) {
                events.onClosed(code, why)
            }
        }
    }

    private fun readLoop(input: InputStream): Pair<Int, String> {
        val message = ByteArrayOutputStream()
        // A value of -1 means no fragmented message is pending.
        var messageOpcode = -1
        while (true) {
            val b0 = readByte(input)
            val b1 = readByte(input)
            val fin = b0 and 0x80 != 0
            val opcode = b0 and 0x0F
            // 0x70 covers the three RSV bits. No extension is negotiated, so any of them being set
            // is an error.
            if (b0 and 0x70 != 0) {
                throw ProtocolError(
                    1002,
                    "reserved bits set",
                )
            }
            if (b1 and 0x80 != 0) {
                throw ProtocolError(
                    1002,
                    "masked server frame",
                )
            }
            // The 7-bit length 126 means a 16-bit length follows, and 127 means a 64-bit length
            // follows, both big-endian. For example, 0x7E 0x01 0x00 gives 256.
            var len = (b1 and 0x7F).toLong()
            if (len == 126L) {
                len = (
                    (readByte(input) shl 8) or readByte(
                        input,
                    )
                    ).toLong()
            } else if (len == 127L) {
                len = 0
                repeat(8) { len = (len shl 8) or readByte(input).toLong() }
            }
            // Control frames (opcode 0x8 and up) must be unfragmented and carry at most 125 bytes.
            if (opcode >= 0x8 && (!fin || len > 125)) {
                throw ProtocolError(
                    1002,
                    "bad control frame",
                )
            }
            // The check also counts fragments already buffered, so a fragmented message is held to
            // MAX_MESSAGE in total. A 64-bit length with the top bit set reads as negative and is
            // rejected here too.
            if (len < 0 ||
                len > MAX_MESSAGE ||
                message.size().toLong() + len > MAX_MESSAGE
            ) {
                throw ProtocolError(1009, "message too big")
            }
            val payload = ByteArray(len.toInt())
            var got = 0
            while (got < payload.size) {
                val n = input.read(
                    payload,
                    got,
                    payload.size - got,
                )
                if (n < 0) throw EOFException()
                got += n
            }

            when (opcode) {
                OP_CLOSE -> {
                    // The close code is big-endian in the first two bytes, so 0x03 0xE8 gives
                    // 1000. A payload under 2 bytes reports 1005 (no status received).
                    val c = if (payload.size >= 2) {
                        ((payload[0].toInt() and 0xFF) shl 8) or
                            (payload[1].toInt() and 0xFF)
                    } else {
                        1005
                    }
                    val reason = if (payload.size > 2) String(payload, 2, payload.size - 2, Charsets.UTF_8) else ""
                    // Answer the peer's close frame unless we sent one ourselves.
                    if (sentClose == null) {
                        // The reply echoes only the peer's code bytes, without the reason. An
                        // empty payload is echoed as empty.
                        runCatching {
                            frame(
                                OP_CLOSE,
                                payload.copyOf(minOf(2, payload.size)),
                            )
                        }
                    }
                    // Returning ends the loop, and run's finally closes the socket. Any data after
                    // the close frame is never read.
                    return Pair(c, reason)
                }

                OP_PING -> {
                    // The pong carries the ping's payload unchanged. A write failure ends the loop
                    // as an IOException.
                    frame(OP_PONG, payload)
                }

                OP_PONG -> {}

                OP_CONTINUATION -> {
                    if (messageOpcode < 0) {
                        throw ProtocolError(
                            1002,
                            "unexpected continuation",
                        )
                    }
                    // Fragments are decoded only once reassembled, so a UTF-8 sequence split
                    // across fragments decodes correctly.
                    message.write(payload)
                    if (fin) {
                        deliver(
                            messageOpcode,
                            message.toByteArray(),
                        )
                        message.reset()
                        messageOpcode = -1
                    }
                }

                OP_TEXT, OP_BINARY -> {
                    // A new data frame may not start while a fragmented message is still open.
                    if (messageOpcode >= 0) {
                        throw ProtocolError(
                            1002,
                            "interleaved message",
                        )
                    }
                    if (fin) {
                        deliver(opcode, payload)
                    } else {
                        message.write(payload)
                        messageOpcode = opcode
                    }
                }

                else -> throw ProtocolError(1002, "unknown opcode")
            }
        }
    }

    private fun deliver(opcode: Int, payload: ByteArray) {
        // Binary payloads are dropped; only the event is raised.
        if (opcode == OP_BINARY) {
            events.onBinary()
            return
        }
        val text: String
        try {
            // REPORT makes malformed bytes throw instead of being replaced, which ends the
            // connection with 1007.
            val decoded = Charsets.UTF_8.newDecoder()
                .onMalformedInput(
                    CodingErrorAction.REPORT,
                )
                .onUnmappableCharacter(
                    CodingErrorAction.REPORT,
                )
                .decode(ByteBuffer.wrap(payload))
            text = decoded.toString()
        } catch (_: CharacterCodingException) {
            throw ProtocolError(1007, "invalid UTF-8")
        }
        events.onText(text)
    }

    private fun frame(opcode: Int, payload: ByteArray) {
        val output = out
            ?: throw IOException("not open")
        val mask = ByteArray(4).also {
            random.nextBytes(
                it,
            )
        }
        // At most 14 header bytes are needed: 2 base bytes, 8 length bytes and 4 mask bytes.
        val frame = ByteArrayOutputStream(14)
        frame.write(0x80 or opcode) // FIN = 1: no outgoing fragmentation

        // Every length byte has the mask bit set. For example, 200 bytes are written as 0xFE 0x00
        // 0xC8.
        if (payload.size < 126) {
            frame.write(0x80 or payload.size)
        } else if (payload.size <= 0xFFFF) {
            frame.write(0x80 or 126)
            frame.write(payload.size ushr 8)
            frame.write(payload.size and 0xFF)
        } else {
            frame.write(0x80 or 127)
            for (i in 7 downTo 0) {
                frame.write(
                    ((payload.size.toLong() ushr (i * 8)) and 0xFF)
                        .toInt(),
                )
            }
        }
        frame.write(mask)
        // i and 3 is i mod 4, so the mask bytes repeat every four bytes.
        val body = ByteArray(payload.size) { i ->
            (payload[i].toInt() xor mask[i and 3].toInt()).toByte()
        }
        // The lock keeps the header and body of frames from different threads (send, pong, close)
        // from interleaving on the stream.
        synchronized(writeLock) {
            output.write(frame.toByteArray())
            output.write(body)
            output.flush()
        }
    }

    // ----------------------------------------------------------------------
    // Opening handshake (RFC 6455 §4.1)
    // ----------------------------------------------------------------------

    private fun handshake(
        uri: URI,
        host: String,
        port: Int,
        secure: Boolean,
        input: InputStream,
        output: OutputStream,
    ) {
        val keyBytes = ByteArray(16).also { random.nextBytes(it) }
        val key = base64(keyBytes)
        // An empty path becomes "/". The raw forms keep the URL's percent-encoding.
        val path = uri.rawPath.takeUnless { it.isNullOrEmpty() }
            ?: "/"
        val query = uri.rawQuery?.let { "?$it" }.orEmpty()
        val defaultPort = if (secure) 443 else 80

        val request = buildString {
            append("GET ").append(path).append(query)
                .append(
                    " HTTP/1.1\r\n",
                )
            append("Host: ").append(host)
            // The port appears in Host only when it differs from the scheme default.
            if (port != defaultPort) {
                append(':')
                    .append(
                        port,
                    )
            }
            append("\r\n")
            append("Upgrade: websocket\r\n")
            append("Connection: Upgrade\r\n")
            append("Sec-WebSocket-Key: ").append(key).append("\r\n")
            append("Sec-WebSocket-Version: 13\r\n")
            headers.forEach { (name, value) ->
                // Headers with CR/LF (or ':' in the name) are skipped: no header injection.
                if (name.none { it == '\r' || it == '\n' || it == ':' } &&
                    value.none { it == '\r' || it == '\n' }
                ) {
                    append(name).append(": ").append(value).append("\r\n")
                }
            }
            append("\r\n")
        }
        output.write(request.toByteArray(Charsets.US_ASCII))
        output.flush()

        val status = readLine(input)
        // The code is the second space-separated token, so "HTTP/1.1 101 Switching Protocols"
        // gives 101.
        val code = status.split(' ').getOrNull(
            1,
        )?.toIntOrNull()
            ?: throw IOException("bad status line")
        val answer = HashMap<String, String>()
        while (true) {
            val line = readLine(input)
            if (line.isEmpty()) break
            val colon = line.indexOf(':')
            if (colon > 0) {
                // Names are lowercased for lookup. A repeated header keeps its last value.
                answer[line.substring(0, colon).trim().lowercase()] = line
                    .substring(colon + 1)
                    .trim()
            }
        }
        // The header block is read completely before a non-101 status is refused.
        if (code != 101) throw Refused(code)
        // Confirm Sec-WebSocket-Accept = base64(SHA-1(key + GUID)) (§4.2.2).
        val sha = MessageDigest.getInstance("SHA-1")
        val expected = base64(
            sha.digest(
                (key + GUID).toByteArray(
                    Charsets.US_ASCII,
                ),
            ),
        )
        // The upgrade value is compared case-insensitively, and the accept value exactly.
        if (!answer["upgrade"].equals("websocket", ignoreCase = true) ||
            answer["sec-websocket-accept"] != expected
        ) {
            throw IOException("bad upgrade")
        }
    }

    private fun readByte(
        input: InputStream,
    ): Int = input.read().also { if (it < 0) throw EOFException() }

    private fun hardClose() {
        runCatching { raw?.close() }
        runCatching { socket?.close() }
    }

    class ProtocolError(
        val code: Int,
        message: String,
    ) : IOException(message)

    class Refused(val status: Int) : IOException("http-$status")

    companion object {
        private const val ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
        private const val GUID =
            "258EAFA5-E914-47DA-95CA-C5AB0DC85B11"
        private const val OP_CONTINUATION = 0x0
        private const val OP_TEXT = 0x1
        private const val OP_BINARY = 0x2
        private const val OP_CLOSE = 0x8
        private const val OP_PING = 0x9
        private const val OP_PONG = 0xA

        /** Largest accepted incoming message (1 MiB), also across fragments. */
        const val MAX_MESSAGE = 1024 * 1024

        /**
         * One shared daemon thread serves the delayed closes of every client.
         */
        private val reaper = ScheduledThreadPoolExecutor(
            1,
            ThreadFactory { runnable ->
                Thread(
                    runnable,
                    "dorvonor-ws-close",
                ).apply { isDaemon = true }
            },
        ).apply { removeOnCancelPolicy = true }

        /**
         * Hosts for which [cleartextAllowed] may permit `ws://`:
         * the emulator's alias of the host loopback and localhost.
         */
        private val DEV_HOSTS = setOf("10.0.2.2", "localhost", "127.0.0.1")

        /** Close reason reported when a `ws://` URL is refused. */
        internal const val CLEARTEXT_REFUSED = "cleartext-refused"

        /** Wait time for the peer's close frame before a hard exit. */
        const val CLOSE_WAIT_MS = 2_000L

        /** Limit on the size of the answer to the handshake. */
        private const val MAX_HEADER_BYTES = 16 * 1024

        /**
         * `ws://` is allowed only if [allowDev] is set and the host is one of the
         * local dev hosts; everything else is TLS-only.
         */
        fun cleartextAllowed(
            host: String,
            allowDev: Boolean = false,
        ): Boolean = allowDev && DEV_HOSTS.contains(host.lowercase())

        /** Close frame payload: 2-byte code followed by the reason, cut to 123 bytes. */
        private fun closePayload(code: Int, reason: String): ByteArray {
            var bytes = reason.toByteArray(Charsets.UTF_8)
            // Cutting at 123 keeps code plus reason within the 125-byte control-frame limit.
            if (bytes.size > 123) {
                bytes = bytes.copyOf(123)
            }
            // The code is written big-endian, so 1000 becomes 0x03 0xE8.
            return byteArrayOf((code ushr 8).toByte(), code.toByte()) + bytes
        }

        /** Standard Base64 with padding, for the handshake key and accept value. */
        fun base64(bytes: ByteArray): String {
            val out = StringBuilder()
            for (i in bytes.indices step 3) {
                // A group of n input bytes gives n + 1 characters, padded with '='. The 16-byte
                // key gives 24 characters ending in "==", and a 20-byte SHA-1 digest gives 28
                // characters ending in "=".
                val n = minOf(3, bytes.size - i)
                var chunk = 0
                for (j in 0 until 3) {
                    chunk = (chunk shl 8) or (if (j < n) bytes[i + j].toInt() and 0xFF else 0)
                }
                for (j in 0 until 4) {
                    out.append(if (j <= n) ALPHABET[(chunk ushr (18 - j * 6)) and 0x3F] else '=')
                }
            }
            return out.toString()
        }

        /** Default [Dial]: opens a [WebSocketClient] with default settings. */
        val dial: Dial = Dial { url, headers, events ->
            WebSocketClient(
                url = url,
                headers = headers,
                events = events,
            ).start()
        }
    }
}
