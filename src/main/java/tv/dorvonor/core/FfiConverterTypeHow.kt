/*
 * Encodes How as a 4-byte int equal to its ordinal plus one; read subtracts one, so 0 or any code
 * past the last constant throws.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterTypeHow: FfiConverterRustBuffer<How> {
    override fun read(buf: ByteBuffer) = try {
        How.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: How) = 4UL

    override fun write(value: How, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
