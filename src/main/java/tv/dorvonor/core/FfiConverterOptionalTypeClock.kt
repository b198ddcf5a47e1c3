/*
 * Encodes an optional Clock as a one-byte presence tag, followed by the FfiConverterTypeClock
 * bytes when a value is present; read, allocationSize and write must all agree on this layout.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeClock: FfiConverterRustBuffer<Clock?> {
    override fun read(buf: ByteBuffer): Clock? {
        // Any nonzero tag counts as present, though write only ever emits 0 or 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeClock.read(buf)
    }

    override fun allocationSize(value: Clock?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeClock.allocationSize(value)
        }
    }

    override fun write(value: Clock?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeClock.write(value, buf)
        }
    }
}
