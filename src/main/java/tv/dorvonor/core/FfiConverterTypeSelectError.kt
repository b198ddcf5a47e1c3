package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterTypeSelectError : FfiConverterRustBuffer<SelectException> {
    override fun read(buf: ByteBuffer): SelectException {
        
        // Tag 1 is the only known variant; any other tag throws rather than guessing.
        return when(buf.getInt()) {
            1 -> SelectException.Invalid(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * Invalid needs 4 bytes for the tag plus the encoded reason.
     */
    override fun allocationSize(value: SelectException): ULong = when(value) {
        is SelectException.Invalid -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.reason)
        )
    }

    override fun write(value: SelectException, buf: ByteBuffer) {
        when(value) {
            is SelectException.Invalid -> {
                // Tag 1 goes before the reason so read can pick the variant first.
                buf.putInt(1)
                FfiConverterString.write(value.reason, buf)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
