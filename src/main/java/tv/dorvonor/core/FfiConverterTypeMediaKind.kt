/*
 * Stores MediaKind as a 4-byte int one above its ordinal, so the first constant travels as 1; read
 * turns any out-of-range code into a RuntimeException.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterTypeMediaKind: FfiConverterRustBuffer<MediaKind> {
    override fun read(buf: ByteBuffer) = try {
        MediaKind.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: MediaKind) = 4UL

    override fun write(value: MediaKind, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
