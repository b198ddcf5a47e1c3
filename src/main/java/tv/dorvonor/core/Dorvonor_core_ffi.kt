/*
 * Connects Kotlin to a native core library through JNA. Each public function lowers its arguments
 * with FfiConverter objects and calls the matching UniffiLib.INSTANCE entry point with a fresh
 * UniffiRustCallStatus. It lifts the result only after uniffiCheckCallStatus has turned an error
 * or panic status into an exception. The version and checksum checks compare values reported by
 * the loaded library with constants held here. The trait-call helpers at the end run Kotlin code
 * for native callers and report failure by writing into the caller's status instead of throwing.
 */
package tv.dorvonor.core

import com.sun.jna.Library
import com.sun.jna.Native

/**
 * Status codes shared with the native side; uniffiTraitInterfaceCallWithError writes 1 when the
 * exception matches the expected error type and 2 for any other exception, leaving the status
 * untouched on success.
 */
const val UNIFFI_CALL_SUCCESS = 0.toByte()

const val UNIFFI_CALL_ERROR = 1.toByte()

const val UNIFFI_CALL_UNEXPECTED_ERROR = 2.toByte()

/**
 * Synchronized locks on the file's facade class, so concurrent loads read the system property one
 * at a time.
 */
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // A JVM property such as -Duniffi.component.<componentName>.libraryOverride=mylib replaces the
    // library name outright, and its value is returned unchanged.
    val property = System.getProperty("uniffi.component.${componentName}.libraryOverride")
    if (property != null) {
        return property
    }
    // Without an override the componentName is ignored and this fixed base name is used. JNA maps
    // it to the platform file name, for example libdorvonor_core_ffi.so on Linux.
    return "dorvonor_core_ffi"
}

/**
 * The reified type parameter lets Native.load bind the named library to the Lib interface without
 * the caller passing a Class object.
 */
private inline fun <reified Lib : Library> loadIndirect(componentName: String): Lib = Native.load<Lib>(findLibraryName(componentName), Lib::class.java)

/**
 * Allocates one status per call, lets the callback hand it to the native function, then checks it.
 * The raw return value reaches the caller only if the check does not throw.
 */
private inline fun <U, E : Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    val status = UniffiRustCallStatus()
    val returnValue = callback(status)
    // The status must be checked before the value is returned, because callers lift the value in a
    // following let. A failed call therefore never has its meaningless return value converted.
    uniffiCheckCallStatus(errorHandler, status)
    return returnValue
}

/**
 * Uses UniffiNullRustCallStatusErrorHandler for functions that declare no error type, so only
 * panic and unknown statuses are expected to surface as exceptions.
 */
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U = uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)

/**
 * Turns a finished call's status into control flow: it returns normally on success and otherwise
 * throws.
 */
internal fun <E : Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    when {
        status.isSuccess() -> return
        // The handler converts the error buffer into an exception of type E, which is then thrown
        // here. ContentException and SelectException are used this way below.
        status.isError() -> throw errorHandler.lift(status.error_buf)
        status.isPanic() -> {
            // When the rust code sees a panic, it tries to construct a RustBuffer
            // with the message.  But if that code panics, then it just sends back
            // an empty buffer.
            if (status.error_buf.len > 0) {
                throw InternalException(FfiConverterString.lift(status.error_buf))
            } else {
                throw InternalException("Rust panic")
            }
        }
        else -> {
            // Any status that is neither success, error nor panic ends here as an
            // InternalException.
            throw InternalException("Unknown rust call status: $status.code")
        }
    }
}

// Prefer java.lang.ref.Cleaner when the runtime provides it, otherwise fall back to the JNA cleaner.
internal fun UniffiCleaner.Companion.create(): UniffiCleaner = try {
        // Probes for java.lang.ref.Cleaner, which exists from Java 9 on; a ClassNotFoundException
        // selects the JNA-based cleaner instead.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }

/**
 * The Kotlin side only converts. The VerdictInput record is lowered, the verdict is computed
 * natively, and the Verdict comes back through FfiConverterTypeVerdict.
 */
fun audioVerdict(`input`: VerdictInput): Verdict = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_audio_verdict(
        FfiConverterTypeVerdictInput.lower(`input`),
        `status`)
}.let {
    // Reached only after uniffiRustCall has checked the status, so lifting works on a value from a
    // successful call.
    FfiConverterTypeVerdict.lift(it)
}

/**
 * Each of the four arguments is lowered by its own converter, in the order the native signature
 * expects. The String goes through FfiConverterString like every other string argument here.
 */
fun checkRuntime(`ffiSupported`: Boolean, `lqMajor`: Double, `lqMinor`: Double, `release`: String): RuntimeVerdict = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_check_runtime(
        FfiConverterBoolean.lower(`ffiSupported`),
        FfiConverterDouble.lower(`lqMajor`),
        FfiConverterDouble.lower(`lqMinor`),
        FfiConverterString.lower(`release`),
        `status`)
}.let {
    FfiConverterTypeRuntimeVerdict.lift(it)
}

/**
 * A null held clock is lowered through FfiConverterOptionalTypeClock, so "no clock held" is passed
 * as an absent value rather than rejected in Kotlin.
 */
fun clockSupersedes(`incoming`: Clock, `held`: Clock?, `maxDrift`: UInt): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_clock_supersedes(
        FfiConverterTypeClock.lower(`incoming`),
        FfiConverterOptionalTypeClock.lower(`held`),
        FfiConverterUInt.lower(`maxDrift`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

fun computeTrim(`rawTrimSec`: Double, `autoSync`: Boolean): Double = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_compute_trim(
        FfiConverterDouble.lower(`rawTrimSec`),
        FfiConverterBoolean.lower(`autoSync`),
        `status`)
}.let {
    FfiConverterDouble.lift(it)
}

/**
 * The only function besides selectLinks with a declared error type. A native error status is
 * lifted by ContentException and thrown, while season and episode may be null and cross as
 * optional values.
 */
fun contentRef(`kind`: MediaKind, `imdbId`: String, `season`: UInt?, `episode`: UInt?): ContentRef = uniffiRustCallWithError(ContentException) { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_content_ref(
        FfiConverterTypeMediaKind.lower(`kind`),
        FfiConverterString.lower(`imdbId`),
        FfiConverterOptionalUInt.lower(`season`),
        FfiConverterOptionalUInt.lower(`episode`),
        `status`)
}.let {
    FfiConverterTypeContentRef.lift(it)
}

/**
 * The whole chapter list goes through FfiConverterSequenceTypeChapter. A null return means the
 * native side produced no value for the lifted optional.
 */
fun creditsStart(list: List<Chapter>, `durationSec`: Double): Double? = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_credits_start(
        FfiConverterSequenceTypeChapter.lower(list),
        FfiConverterDouble.lower(`durationSec`),
        `status`)
}.let {
    FfiConverterOptionalDouble.lift(it)
}

/**
 * prev is nullable, so a first call with no earlier value can pass null.
 */
fun filterDrift(prev: Double?, raw: Double, `maxStep`: Double): Double = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_filter_drift(
        FfiConverterOptionalDouble.lower(prev),
        FfiConverterDouble.lower(raw),
        FfiConverterDouble.lower(`maxStep`),
        `status`)
}.let {
    FfiConverterDouble.lift(it)
}

/**
 * Shares its argument shape with isInProgress; a null threshold is passed as absent and not
 * replaced by a default on the Kotlin side.
 */
fun isFinished(`positionSec`: Double, `durationSec`: Double, `finishedThresholdPct`: Double?): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_is_finished(
        FfiConverterDouble.lower(`positionSec`),
        FfiConverterDouble.lower(`durationSec`),
        FfiConverterOptionalDouble.lower(`finishedThresholdPct`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

/**
 * Boolean results in both directions use FfiConverterBoolean, as in every other true/false
 * function here.
 */
fun isImdbId(`id`: String): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_is_imdb_id(
        FfiConverterString.lower(`id`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

fun isInProgress(`positionSec`: Double, `durationSec`: Double, `finishedThresholdPct`: Double?): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_is_in_progress(
        FfiConverterDouble.lower(`positionSec`),
        FfiConverterDouble.lower(`durationSec`),
        FfiConverterOptionalDouble.lower(`finishedThresholdPct`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

fun isPublishableRate(`rate`: Double): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_is_publishable_rate(
        FfiConverterDouble.lower(`rate`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

/**
 * The code string is lowered and the result lifted as a fresh String; nothing is cached between
 * calls.
 */
fun lang2(`code`: String): String = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_lang2(
        FfiConverterString.lower(`code`),
        `status`)
}.let {
    FfiConverterString.lift(it)
}

/**
 * The result is nullable through FfiConverterOptionalDouble, so a null return is a normal outcome
 * and not an error.
 */
fun lineCrossesAt(`c`: Clock, `time`: Double): Double? = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_line_crosses_at(
        FfiConverterTypeClock.lower(`c`),
        FfiConverterDouble.lower(`time`),
        `status`)
}.let {
    FfiConverterOptionalDouble.lift(it)
}

/**
 * The ContentRef record is lowered whole by FfiConverterTypeContentRef before the call.
 */
fun mediaKey(`r`: ContentRef): String = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_media_key(
        FfiConverterTypeContentRef.lower(`r`),
        `status`)
}.let {
    FfiConverterString.lift(it)
}

fun nameLanguage(`name`: String): String = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_name_language(
        FfiConverterString.lower(`name`),
        `status`)
}.let {
    FfiConverterString.lift(it)
}

/**
 * Returns null through FfiConverterOptionalString when the native side yields no language.
 */
fun nameWordLanguage(`word`: String, `wholeName`: String): String? = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_name_word_language(
        FfiConverterString.lower(`word`),
        FfiConverterString.lower(`wholeName`),
        `status`)
}.let {
    FfiConverterOptionalString.lift(it)
}

fun needsHardSeek(`slackSec`: Double, `isRemux`: Boolean): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_needs_hard_seek(
        FfiConverterDouble.lower(`slackSec`),
        FfiConverterBoolean.lower(`isRemux`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

/**
 * chapters, fromSec and both durations are passed in this order, and a null result comes from the
 * optional lift as in creditsStart.
 */
fun nextEpisodeAt(list: List<Chapter>, `fromSec`: Double, `durationSec`: Double, `playerDurationSec`: Double): Double? = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_next_episode_at(
        FfiConverterSequenceTypeChapter.lower(list),
        FfiConverterDouble.lower(`fromSec`),
        FfiConverterDouble.lower(`durationSec`),
        FfiConverterDouble.lower(`playerDurationSec`),
        `status`)
}.let {
    FfiConverterOptionalDouble.lift(it)
}

/**
 * Parsing yields a nullable ContentRef, so text that gives no reference comes back as null rather
 * than a thrown error.
 */
fun parseMediaKey(`key`: String): ContentRef? = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_parse_media_key(
        FfiConverterString.lower(`key`),
        `status`)
}.let {
    FfiConverterOptionalTypeContentRef.lift(it)
}

/**
 * A pure conversion round trip: the Clock and a time value go in and a Double comes out.
 */
fun positionAt(`c`: Clock, `nowMs`: Double): Double = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_position_at(
        FfiConverterTypeClock.lower(`c`),
        FfiConverterDouble.lower(`nowMs`),
        `status`)
}.let {
    FfiConverterDouble.lift(it)
}

fun quantizeTrim(`trimSec`: Double): Double = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_quantize_trim(
        FfiConverterDouble.lower(`trimSec`),
        `status`)
}.let {
    FfiConverterDouble.lift(it)
}

/**
 * Any text is accepted by the Kotlin signature; the Double result comes straight from the native
 * call.
 */
fun runtimeFromText(`text`: String): Double = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_runtime_from_text(
        FfiConverterString.lower(`text`),
        `status`)
}.let {
    FfiConverterDouble.lift(it)
}

fun sameLanguage(a: String, b: String): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_same_language(
        FfiConverterString.lower(`a`),
        FfiConverterString.lower(`b`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

/**
 * Two Clock values are lowered independently; maxDrift is a Double here, unlike the UInt maxDrift
 * of clockSupersedes.
 */
fun sameLine(a: Clock, b: Clock, `maxDrift`: Double): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_same_line(
        FfiConverterTypeClock.lower(`a`),
        FfiConverterTypeClock.lower(`b`),
        FfiConverterDouble.lower(`maxDrift`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

/**
 * Input and output are JSON strings, so structure is checked only natively. A native error status
 * is thrown as the exception that SelectException lifts.
 */
fun selectLinks(`inputJson`: String): String = uniffiRustCallWithError(SelectException) { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_select_links(
        FfiConverterString.lower(`inputJson`),
        `status`)
}.let {
    FfiConverterString.lift(it)
}

fun sizePlausible(quality: String, `sizeBytes`: Double, `durationSec`: Double): Boolean = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_size_plausible(
        FfiConverterString.lower(quality),
        FfiConverterDouble.lower(`sizeBytes`),
        FfiConverterDouble.lower(`durationSec`),
        `status`)
}.let {
    FfiConverterBoolean.lift(it)
}

/**
 * resumeSec may be null and crosses as an optional Double.
 */
fun startLeadSec(resumeSec: Double?): Double = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_start_lead_sec(
        FfiConverterOptionalDouble.lower(resumeSec),
        `status`)
}.let {
    FfiConverterDouble.lift(it)
}

/**
 * Both arguments are optional, and the result is a non-null String in every case.
 */
fun trackLanguage(name: String?, lang: String?): String = uniffiRustCall { `status` ->
    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_func_track_language(
        FfiConverterOptionalString.lower(name),
        FfiConverterOptionalString.lower(lang),
        `status`)
}.let {
    FfiConverterString.lift(it)
}

/**
 * Compares the contract version held in this file with the one reported by the loaded library. A
 * mismatch throws before any function can be called with a mismatched calling convention.
 */
internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindingsContractVersion = 26
    // Get the scaffolding contract version by calling the into the dylib
    val scaffoldingContractVersion = lib.ffi_dorvonor_core_ffi_uniffi_contract_version()
    // Only exact equality passes; newer and older libraries are rejected alike.
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Checks every exported function, StallMonitor method and the StallMonitor constructor in sequence
 * and throws on the first mismatch. The later checks are then never reached.
 */
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    // Expected values above 32767 wrap when converted to Short; 64524.toShort() is 64524 - 65536 =
    // -1012. That matches the signed short JNA reads for the same 16 bits.
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_audio_verdict() != 64524.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_check_runtime() != 22906.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_clock_supersedes() != 26629.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_compute_trim() != 5602.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_content_ref() != 19946.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_credits_start() != 55187.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_filter_drift() != 55650.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_is_finished() != 12952.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_is_imdb_id() != 29084.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_is_in_progress() != 63104.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_is_publishable_rate() != 41682.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_lang2() != 36208.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_line_crosses_at() != 58017.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_media_key() != 58460.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_name_language() != 36478.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_name_word_language() != 31476.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_needs_hard_seek() != 9093.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_next_episode_at() != 39324.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_parse_media_key() != 31859.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_position_at() != 65480.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_quantize_trim() != 16393.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_runtime_from_text() != 35770.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_same_language() != 45920.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_same_line() != 61173.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_select_links() != 31494.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_size_plausible() != 22618.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_start_lead_sec() != 9151.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_func_track_language() != 23171.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The StallMonitor object's methods are checked by the same rule as the top-level functions.
    if (lib.uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_reset() != 55909.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_seek_landed() != 13882.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_seek_started() != 33385.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_stall_ended() != 55583.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_stall_started() != 54877.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_tick() != 57797.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The constructor checksum is checked last. A library whose constructor differs fails only
    // after all the other checks have passed.
    if (lib.uniffi_dorvonor_core_ffi_checksum_constructor_stallmonitor_new() != 18383.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Runs block with the receiver and destroys the receiver afterwards, whether block returned or
 * threw. The block's result or exception is what the caller sees.
 */
fun <T : Disposable?, R> T.use(block: (T) -> R): R {
    try {
        return block(this)
    } finally {
        // Exceptions from destroy are swallowed so they cannot replace the block's own exception
        // or result. A null receiver skips destroy through the safe call.
        try {
            // N.B. our implementation is on the nullable type `Disposable?`.
            this?.destroy()
        } catch (e: Throwable) {
            // swallow
        }
    }
}

/**
 * Runs Kotlin code for a native caller. On success the result goes to writeReturn and callStatus
 * is left as the caller set it, and on failure the outcome is encoded in callStatus instead of
 * thrown.
 */
inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallWithError(callStatus: UniffiRustCallStatus, makeCall: () -> T, writeReturn: (T) -> Unit, lowerError: (E) -> RustBuffer.ByValue) {
    try {
        writeReturn(makeCall())
    } catch (e: kotlin.Exception) {
        // E is reified, so this is a real runtime type check. For example, with E as
        // ContentException, a thrown ContentException gets code 1 and lowerError's buffer, while
        // an IllegalStateException gets code 2 and its toString text.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            callStatus.error_buf = lowerError(e)
        } else {
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

/**
 * Same as the variant above but with no declared error type, so every caught Exception becomes
 * code 2 with its toString text as a lowered string.
 */
fun <T> uniffiTraitInterfaceCall(callStatus: UniffiRustCallStatus, makeCall: () -> T, writeReturn: (T) -> Unit) {
    try {
        writeReturn(makeCall())
    } catch (e: kotlin.Exception) {
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}
