/*
 * Writes a Chapter as startSec, endSec and title, in that order, and reads them back in the same
 * sequence to rebuild it.
 */
package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterTypeChapter: FfiConverterRustBuffer<Chapter> {
    override fun read(buf: ByteBuffer): Chapter {
        return Chapter(
            startSec = FfiConverterDouble.read(buf),
            endSec = FfiConverterDouble.read(buf),
            title = FfiConverterString.read(buf),
        )
    }

    /**
     * The title's share is an estimate: "Intro" reserves 4 + 5 × 3 = 19 bytes, while its UTF-8
     * form needs only 4 + 5.
     */
    override fun allocationSize(value: Chapter): ULong {
        return (
            FfiConverterDouble.allocationSize(value.startSec) +
            FfiConverterDouble.allocationSize(value.endSec) +
            FfiConverterString.allocationSize(value.title)
        )
    }

    override fun write(value: Chapter, buf: ByteBuffer) {
            FfiConverterDouble.write(value.startSec, buf)
            FfiConverterDouble.write(value.endSec, buf)
            FfiConverterString.write(value.title, buf)
    }
}
