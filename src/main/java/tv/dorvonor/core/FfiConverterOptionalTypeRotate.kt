/*
 * Reads and writes an optional Rotate, using a leading byte to mark absence (0) or presence and
 * delegating the payload to FfiConverterTypeRotate.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeRotate: FfiConverterRustBuffer<Rotate?> {
    override fun read(buf: ByteBuffer): Rotate? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeRotate.read(buf)
    }

    override fun allocationSize(value: Rotate?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeRotate.allocationSize(value)
        }
    }

    override fun write(value: Rotate?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag must come before the payload because read checks it first to decide whether
            // to parse a Rotate at all.
            buf.put(1)
            FfiConverterTypeRotate.write(value, buf)
        }
    }
}
