package tv.dorvonor.core

/** A chapter mark of a file, in media seconds. */
data class Chapter (
    var `startSec`: kotlin.Double, 
    var `endSec`: kotlin.Double, 
    var `title`: kotlin.String
) {
    companion object
}

/** One audio track of a file, as the platform found it. */
data class AudioTrack (
    var `index`: kotlin.Int, 
    var `lang`: kotlin.String?, 
    var `title`: kotlin.String?, 
    var `codec`: kotlin.String, 
    var `isDefault`: kotlin.Boolean
) {
    companion object
}

/** The native core's reference to a movie or an episode. */
data class ContentRef (
    var `kind`: MediaKind, 
    var `imdbId`: kotlin.String, 
    var `season`: kotlin.UInt?, 
    var `episode`: kotlin.UInt?
) {
    companion object
}

data class RuntimeVerdict (
    var `ok`: kotlin.Boolean, 
    var `reason`: kotlin.String, 
    var `minSec`: kotlin.Double, 
    var `maxSec`: kotlin.Double
) {
    companion object
}

/** Sent as ordinal + 1. */
enum class MediaKind {
    MOVIE,
    SERIES;
    companion object
}

/** What a stall monitor asks for: another copy, or a lower quality. Sent as ordinal + 1. */
enum class Rotate {
    COPY,
    QUALITY;
    companion object
}

/** How a chosen audio track plays: decoded on the device, or passed through to the receiver. Sent as ordinal + 1. */
enum class How {
    NATIVE,
    PASSTHROUGH;
    companion object
}

sealed class ContentException: kotlin.Exception() {
    class Invalid(val `reason`: kotlin.String) : ContentException() {
        override val message
            get() = "reason=${ `reason` }"
    }

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<ContentException> {
        override fun lift(error_buf: RustBuffer.ByValue): ContentException = FfiConverterTypeContentError.lift(error_buf)
    }
}

sealed class SelectException: kotlin.Exception() {
    class Invalid(val `reason`: kotlin.String) : SelectException() {
        override val message
            get() = "reason=${ `reason` }"
    }

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<SelectException> {
        override fun lift(error_buf: RustBuffer.ByValue): SelectException = FfiConverterTypeSelectError.lift(error_buf)
    }
}

class InternalException(message: String) : kotlin.Exception(message)

/** An object holding a native resource; [destroy] releases it. */
interface Disposable {
    fun destroy()
}

internal class UniffiJnaCleaner : UniffiCleaner {
    private val cleaner = com.sun.jna.internal.Cleaner.getCleaner()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        UniffiJnaCleanable(cleaner.register(value, cleanUpTask))
}

internal class UniffiJnaCleanable(
    private val cleanable: com.sun.jna.internal.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}

internal class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = java.lang.ref.Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}

internal class JavaLangRefCleanable(
    val cleanable: java.lang.ref.Cleaner.Cleanable
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
