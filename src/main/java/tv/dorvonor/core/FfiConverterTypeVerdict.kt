package tv.dorvonor.core

import java.nio.ByteBuffer

public object FfiConverterTypeVerdict : FfiConverterRustBuffer<Verdict> {
    override fun read(buf: ByteBuffer): Verdict {
        
        // Play is tag 1, followed by audioIndex, language, how. WrongAudio is tag 2 with no
        // fields. Other tags throw.
        return when(buf.getInt()) {
            1 -> Verdict.Play(
                FfiConverterInt.read(buf),
                FfiConverterString.read(buf),
                FfiConverterTypeHow.read(buf),
                )
            2 -> Verdict.WrongAudio
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * WrongAudio carries only its 4-byte tag, while Play adds the sizes of its three fields.
     */
    override fun allocationSize(value: Verdict) = when(value) {
        is Verdict.Play -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterInt.allocationSize(value.audioIndex)
            + FfiConverterString.allocationSize(value.language)
            + FfiConverterTypeHow.allocationSize(value.how)
        )
        is Verdict.WrongAudio -> {
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            (
                4UL
            )
        }
    }

    override fun write(value: Verdict, buf: ByteBuffer) {
        when(value) {
            is Verdict.Play -> {
                // Tag and field order must match read: tag, audioIndex, language, how.
                buf.putInt(1)
                FfiConverterInt.write(value.audioIndex, buf)
                FfiConverterString.write(value.language, buf)
                FfiConverterTypeHow.write(value.how, buf)
            }
            is Verdict.WrongAudio -> {
                // WrongAudio writes just its tag, with nothing after it.
                buf.putInt(2)
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
