/*
 * Serializes a nullable ContentRef as a tag byte: 0 for null, or 1 followed by the ContentRef
 * encoding from FfiConverterTypeContentRef.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterOptionalTypeContentRef: FfiConverterRustBuffer<ContentRef?> {
    override fun read(buf: ByteBuffer): ContentRef? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeContentRef.read(buf)
    }

    /**
     * A null value costs exactly the single tag byte; otherwise the tag byte is added to the inner
     * size.
     */
    override fun allocationSize(value: ContentRef?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeContentRef.allocationSize(value)
        }
    }

    override fun write(value: ContentRef?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeContentRef.write(value, buf)
        }
    }
}
