/*
 * Serializes a list of AudioTrack as an Int element count, then each track in turn via
 * FfiConverterTypeAudioTrack; read builds the list by calling the element reader exactly count
 * times.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeAudioTrack: FfiConverterRustBuffer<List<AudioTrack>> {
    override fun read(buf: ByteBuffer): List<AudioTrack> {
        val len = buf.getInt()
        return List<AudioTrack>(len) {
            FfiConverterTypeAudioTrack.read(buf)
        }
    }

    override fun allocationSize(value: List<AudioTrack>): ULong {
        // An empty list still takes the 4 count bytes, and write emits only a zero count.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeAudioTrack.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<AudioTrack>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeAudioTrack.write(it, buf)
        }
    }
}
