/*
 * Converts a ContentRef to and from a byte buffer in a fixed order: the media kind, the imdbId
 * string, then season and episode, each of which may be null.
 */
package tv.dorvonor.core

public object FfiConverterTypeContentRef: FfiConverterRustBuffer<ContentRef> {
    
    override fun read(buf: java.nio.ByteBuffer): ContentRef {
        return ContentRef(
            kind = FfiConverterTypeMediaKind.read(buf),
            imdbId = FfiConverterString.read(buf),
            season = FfiConverterOptionalUInt.read(buf),
            episode = FfiConverterOptionalUInt.read(buf),
            )
    }

    
    /**
     * The buffer size is the sum of each field converter's size, so season and episode add
     * whatever their optional converter reports, null included.
     */
    override fun allocationSize(value: ContentRef) = (
        FfiConverterTypeMediaKind.allocationSize(value.kind) +
        FfiConverterString.allocationSize(value.imdbId) +
        FfiConverterOptionalUInt.allocationSize(value.season) +
        FfiConverterOptionalUInt.allocationSize(value.episode)
    )

    
    override fun write(value: ContentRef, buf: java.nio.ByteBuffer) {
        FfiConverterTypeMediaKind.write(value.kind, buf)
        FfiConverterString.write(value.imdbId, buf)
        FfiConverterOptionalUInt.write(value.season, buf)
        FfiConverterOptionalUInt.write(value.episode, buf)
    }
}
