/*
 * Passes a StallMonitor across the native boundary as a raw pointer: lower hands out a cloned
 * pointer, lift wraps one, and the buffer form stores its address as a long.
 */
package tv.dorvonor.core

import com.sun.jna.Pointer
import java.nio.ByteBuffer

public object FfiConverterTypeStallMonitor: FfiConverter<StallMonitor, Pointer> {
    override fun lower(value: StallMonitor): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): StallMonitor {
        return StallMonitor(value)
    }

    override fun read(buf: ByteBuffer): StallMonitor {
        return lift(Pointer(buf.getLong()))
    }

    // Pointers are serialized as 8 bytes.
    override fun allocationSize(value: StallMonitor) = 8UL

    override fun write(value: StallMonitor, buf: ByteBuffer) {
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
