/*
 * Converts a Clock record to and from a byte buffer as five fields in a fixed order: the doubles
 * mediaTime, anchor and rate, then the unsigned int epoch and the unsigned long seq.
 */
package tv.dorvonor.core

public object FfiConverterTypeClock: FfiConverterRustBuffer<Clock> {
    
    override fun read(buf: java.nio.ByteBuffer): Clock {
        return Clock(
            mediaTime = FfiConverterDouble.read(buf),
            anchor = FfiConverterDouble.read(buf),
            rate = FfiConverterDouble.read(buf),
            epoch = FfiConverterUInt.read(buf),
            seq = FfiConverterULong.read(buf),
            )
    }

    
    override fun allocationSize(value: Clock) = (
        FfiConverterDouble.allocationSize(value.mediaTime) +
        FfiConverterDouble.allocationSize(value.anchor) +
        FfiConverterDouble.allocationSize(value.rate) +
        FfiConverterUInt.allocationSize(value.epoch) +
        FfiConverterULong.allocationSize(value.seq)
    )

    
    /**
     * Fields must go out in the same order read consumes them, or each later field is decoded from
     * the wrong bytes.
     */
    override fun write(value: Clock, buf: java.nio.ByteBuffer) {
        FfiConverterDouble.write(value.mediaTime, buf)
        FfiConverterDouble.write(value.anchor, buf)
        FfiConverterDouble.write(value.rate, buf)
        FfiConverterUInt.write(value.epoch, buf)
        FfiConverterULong.write(value.seq, buf)
    }
}
