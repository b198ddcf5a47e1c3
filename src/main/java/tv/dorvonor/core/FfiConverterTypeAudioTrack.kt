/*
 * Flattens an AudioTrack into five fields in a fixed order (index, lang, title, codec, isDefault),
 * with the two optional strings tagged for presence; read consumes them in that same order.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterTypeAudioTrack: FfiConverterRustBuffer<AudioTrack> {
    override fun read(buf: ByteBuffer): AudioTrack {
        return AudioTrack(
            index = FfiConverterInt.read(buf),
            lang = FfiConverterOptionalString.read(buf),
            title = FfiConverterOptionalString.read(buf),
            codec = FfiConverterString.read(buf),
            isDefault = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Because FfiConverterString reserves 3 bytes per UTF-16 unit, this is an upper bound: a codec
     * of "aac" reserves 4 + 9 = 13 bytes, though write emits 7.
     */
    override fun allocationSize(value: AudioTrack): ULong {
        return (
            FfiConverterInt.allocationSize(value.index) +
            FfiConverterOptionalString.allocationSize(value.lang) +
            FfiConverterOptionalString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.codec) +
            FfiConverterBoolean.allocationSize(value.isDefault)
        )
    }

    override fun write(value: AudioTrack, buf: ByteBuffer) {
            // Reordering these calls without matching the change in read would misalign every
            // field that follows.
            FfiConverterInt.write(value.index, buf)
            FfiConverterOptionalString.write(value.lang, buf)
            FfiConverterOptionalString.write(value.title, buf)
            FfiConverterString.write(value.codec, buf)
            FfiConverterBoolean.write(value.isDefault, buf)
    }
}
