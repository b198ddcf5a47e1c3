/*
 * Converts a RuntimeVerdict to and from a byte buffer in a fixed order: the ok flag, the reason
 * string, then the minSec and maxSec doubles.
 */
package tv.dorvonor.core

public object FfiConverterTypeRuntimeVerdict: FfiConverterRustBuffer<RuntimeVerdict> {
    
    override fun read(buf: java.nio.ByteBuffer): RuntimeVerdict {
        return RuntimeVerdict(
            ok = FfiConverterBoolean.read(buf),
            reason = FfiConverterString.read(buf),
            minSec = FfiConverterDouble.read(buf),
            maxSec = FfiConverterDouble.read(buf),
            )
    }

    
    override fun allocationSize(value: RuntimeVerdict) = (
        FfiConverterBoolean.allocationSize(value.ok) +
        FfiConverterString.allocationSize(value.reason) +
        FfiConverterDouble.allocationSize(value.minSec) +
        FfiConverterDouble.allocationSize(value.maxSec)
    )

    
    /**
     * Write order must match read exactly, because the buffer holds no field tags and only
     * position tells the fields apart.
     */
    override fun write(value: RuntimeVerdict, buf: java.nio.ByteBuffer) {
        FfiConverterBoolean.write(value.ok, buf)
        FfiConverterString.write(value.reason, buf)
        FfiConverterDouble.write(value.minSec, buf)
        FfiConverterDouble.write(value.maxSec, buf)
    }
}
