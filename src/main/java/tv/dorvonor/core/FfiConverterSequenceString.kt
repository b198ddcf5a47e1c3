/*
 * Encodes a list of strings as a 4-byte Int count followed by each element in FfiConverterString's
 * length-prefixed form, and reads them back in the same order.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterSequenceString: FfiConverterRustBuffer<List<String>> {
    override fun read(buf: ByteBuffer): List<String> {
        val len = buf.getInt()
        return List<String>(len) {
            FfiConverterString.read(buf)
        }
    }

    override fun allocationSize(value: List<String>): ULong {
        val sizeForLength = 4UL
        // Example: ["ab", "c"] reserves 4 + (4+6) + (4+3) = 21 bytes, since each string's estimate
        // is 4 plus 3 per UTF-16 unit.
        val sizeForItems = value.map { FfiConverterString.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<String>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterString.write(it, buf)
        }
    }
}
