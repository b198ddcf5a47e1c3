/*
 * Converts a list of Chapter to and from a buffer: a 4-byte Int length, then the chapters back to
 * back in list order through FfiConverterTypeChapter.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeChapter: FfiConverterRustBuffer<List<Chapter>> {
    override fun read(buf: ByteBuffer): List<Chapter> {
        val len = buf.getInt()
        // Elements are read one after another from the shared buffer, so each read moves the
        // position forward for the next chapter.
        return List<Chapter>(len) {
            FfiConverterTypeChapter.read(buf)
        }
    }

    override fun allocationSize(value: List<Chapter>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeChapter.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<Chapter>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeChapter.write(it, buf)
        }
    }
}
