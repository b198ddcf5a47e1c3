/*
 * Converts Kotlin values to and from what crosses the FFI. Primitive converters pass numbers
 * through unchanged on lower and lift, and take a fixed size when serialized: 4 bytes for Int and
 * UInt, 8 for ULong and Double, and 1 for Boolean. Converters for optional and record types
 * implement FfiConverterRustBuffer. Lowering with one of these sizes the value with
 * allocationSize, allocates a RustBuffer, writes into it and records the written length, while
 * lifting reads the whole buffer and frees it. Nested values are serialized by calling the inner
 * converters' read and write in turn.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Moves a Kotlin value across the FFI: [lower]/[lift] for a top-level argument or result, [write]/[read] for the
 * big-endian serialized form inside a RustBuffer.
 */
public interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    fun read(buf: ByteBuffer): KotlinType

    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)

    /**
     * allocationSize must cover every byte that write puts, or write overflows the ByteBuffer and
     * the buffer is freed below.
     */
    fun lowerIntoRustBuffer(value: KotlinType): RustBuffer.ByValue {
        val rbuf = RustBuffer.alloc(allocationSize(value))
        try {
            // The view spans the buffer's whole capacity and is set big-endian, the order every
            // serialized field here is written in.
            val bbuf = rbuf.data!!.getByteBuffer(0, rbuf.capacity).also {
                it.order(ByteOrder.BIG_ENDIAN)
            }
            write(value, bbuf)
            // len records the bytes actually written, which may be fewer than the capacity; a null
            // Double? writes one byte, so len is 1.
            rbuf.writeField("len", bbuf.position().toLong())
            return rbuf
        } catch (e: Throwable) {
            // On any failure the new buffer is freed before rethrowing; on success it passes to
            // the caller.
            RustBuffer.free(rbuf)
            throw e
        }
    }

    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
           val item = read(byteBuf)
           // A value that doesn't use up the buffer means read and write disagree on layout, so
           // lifting fails rather than return it.
           if (byteBuf.hasRemaining()) {
               throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
           }
           return item
        } finally {
            // Freed in finally, so the incoming buffer is released whether reading succeeds or
            // throws; the caller must not use it afterwards.
            RustBuffer.free(rbuf)
        }
    }
}

/** A converter whose FFI form is a serialized RustBuffer. */
public interface FfiConverterRustBuffer<KotlinType>: FfiConverter<KotlinType, RustBuffer.ByValue> {
    /**
     * Types implementing this lift and lower through a serialized RustBuffer, even as a top-level
     * argument or result.
     */
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}

public object FfiConverterInt: FfiConverter<Int, Int> {
    override fun lift(value: Int): Int = value
    override fun read(buf: ByteBuffer): Int = buf.getInt()
    override fun lower(value: Int): Int = value
    override fun allocationSize(value: Int) = 4UL
    override fun write(value: Int, buf: ByteBuffer) {
        buf.putInt(value)
    }
}

public object FfiConverterUInt: FfiConverter<UInt, Int> {
    /**
     * Bits are reinterpreted, not range-checked: 4294967295u lowers to -1, and -1 lifts back to
     * 4294967295u.
     */
    override fun lift(value: Int): UInt = value.toUInt()
    override fun read(buf: ByteBuffer): UInt = lift(buf.getInt())
    override fun lower(value: UInt): Int = value.toInt()
    override fun allocationSize(value: UInt) = 4UL
    override fun write(value: UInt, buf: ByteBuffer) {
        buf.putInt(value.toInt())
    }
}

public object FfiConverterULong: FfiConverter<ULong, Long> {
    /**
     * As with UInt, all 64 bits are kept: ULong.MAX_VALUE crosses as -1L.
     */
    override fun lift(value: Long): ULong = value.toULong()
    override fun read(buf: ByteBuffer): ULong = lift(buf.getLong())
    override fun lower(value: ULong): Long = value.toLong()
    override fun allocationSize(value: ULong) = 8UL
    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}

public object FfiConverterDouble: FfiConverter<Double, Double> {
    override fun lift(value: Double): Double = value
    override fun read(buf: ByteBuffer): Double = buf.getDouble()
    override fun lower(value: Double): Double = value
    override fun allocationSize(value: Double) = 8UL
    override fun write(value: Double, buf: ByteBuffer) {
        buf.putDouble(value)
    }
}

public object FfiConverterBoolean: FfiConverter<Boolean, Byte> {
    /**
     * Any nonzero byte lifts to true; lower only ever produces 0 or 1.
     */
    override fun lift(value: Byte): Boolean = value.toInt() != 0
    override fun read(buf: ByteBuffer): Boolean = lift(buf.get())
    override fun lower(value: Boolean): Byte = if (value) 1.toByte() else 0.toByte()
    override fun allocationSize(value: Boolean) = 1UL
    override fun write(value: Boolean, buf: ByteBuffer) {
        buf.put(lower(value))
    }
}

public object FfiConverterOptionalDouble: FfiConverterRustBuffer<Double?> {
    override fun read(buf: ByteBuffer): Double? {
        // One tag byte comes first, 0 for null; otherwise the value follows, so 2.5 takes 1 + 8 =
        // 9 bytes, matching allocationSize.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterDouble.read(buf)
    }

    override fun allocationSize(value: Double?): ULong =
        if (value == null) 1UL else 1UL + FfiConverterDouble.allocationSize(value)

    override fun write(value: Double?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterDouble.write(value, buf)
        }
    }
}

public object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        // Same tagged layout as FfiConverterOptionalDouble, with the string's own serialized form
        // after a tag of 1.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    override fun allocationSize(value: String?): ULong =
        if (value == null) 1UL else 1UL + FfiConverterString.allocationSize(value)

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}

/** Fields in the order VerdictInput declares them. */
public object FfiConverterTypeVerdictInput: FfiConverterRustBuffer<VerdictInput> {
    /**
     * read, allocationSize and write walk the eight fields in the same order; a field moved in one
     * must move in all three, or values are misread or liftFromRustBuffer's leftover check fails.
     */
    override fun read(buf: ByteBuffer): VerdictInput {
        return VerdictInput(
            tracks = FfiConverterSequenceTypeAudioTrack.read(buf),
            preferred = FfiConverterString.read(buf),
            wanted = FfiConverterString.read(buf),
            original = FfiConverterString.read(buf),
            originalEligible = FfiConverterBoolean.read(buf),
            singleNameTag = FfiConverterString.read(buf),
            dubbed = FfiConverterBoolean.read(buf),
            playable = FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: VerdictInput) = (
        FfiConverterSequenceTypeAudioTrack.allocationSize(value.tracks) +
        FfiConverterString.allocationSize(value.preferred) +
        FfiConverterString.allocationSize(value.wanted) +
        FfiConverterString.allocationSize(value.original) +
        FfiConverterBoolean.allocationSize(value.originalEligible) +
        FfiConverterString.allocationSize(value.singleNameTag) +
        FfiConverterBoolean.allocationSize(value.dubbed) +
        FfiConverterSequenceString.allocationSize(value.playable)
    )

    override fun write(value: VerdictInput, buf: ByteBuffer) {
        FfiConverterSequenceTypeAudioTrack.write(value.tracks, buf)
        FfiConverterString.write(value.preferred, buf)
        FfiConverterString.write(value.wanted, buf)
        FfiConverterString.write(value.original, buf)
        FfiConverterBoolean.write(value.originalEligible, buf)
        FfiConverterString.write(value.singleNameTag, buf)
        FfiConverterBoolean.write(value.dubbed, buf)
        FfiConverterSequenceString.write(value.playable, buf)
    }
}
