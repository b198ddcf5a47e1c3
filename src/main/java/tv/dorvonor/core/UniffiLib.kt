/*
 * Declares the JNA binding to the native dorvonor_core_ffi library: every method is matched by its
 * exact name to a native symbol once INSTANCE has loaded the library through Native.load. The
 * calls fall into a few groups. Some allocate, grow and free RustBuffer structs. Others are
 * per-result-type future functions keyed by a Long handle. The StallMonitor calls take a Pointer.
 * The free functions take primitives and RustBuffers. Last come getters that take no arguments and
 * return Short checksums or the Int contract version. A call that ends in a UniffiRustCallStatus
 * gets that struct filled in by the native side, because JNA copies it back into the Kotlin object
 * after the call returns.
 */
package tv.dorvonor.core

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// FFI function declarations of the native dorvonor_core_ffi library.
internal interface UniffiLib : Library {
    /**
     * Both members use Kotlin's default synchronized lazy, so the first thread to read one runs
     * its initializer and concurrent readers wait for that same result.
     */
    companion object {
        // Loads the native library and verifies its contract version and API checksums.
        internal val INSTANCE: UniffiLib by lazy {
            // JNA resolves each method's symbol when it is first called, not here. Renaming a
            // method makes its first call fail with a missing-symbol error. Changing parameter
            // types or order passes wrong values with no error at all.
            Native.load(findLibraryName(componentName = "dorvonor_core_ffi"), UniffiLib::class.java)
                .also { lib: UniffiLib ->
                    uniffiCheckContractApiVersion(lib)
                    // Runs inside the lazy initializer after the version check. If either check
                    // throws, INSTANCE stays uninitialized and the next read loads the library and
                    // runs both checks again.
                    uniffiCheckApiChecksums(lib)
                }
        }
        /**
         * Kept in its own lazy, so it is built on its first read rather than together with
         * INSTANCE.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.COMPANION.create()
        }
    }

    /**
     * A RustBuffer.ByValue return makes JNA copy the whole struct out of the native return value
     * rather than receive a pointer to it. size is a Long, a 64-bit integer on the native side.
     */
    fun ffi_dorvonor_core_ffi_rustbuffer_alloc(`size`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * ForeignBytes is also passed by value, so the native side gets a copy of the struct's fields,
     * not the Kotlin object itself.
     */
    fun ffi_dorvonor_core_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Unit compiles to a void return, so JNA reads no result. The buffer is passed by value, so
     * this call cannot clear the caller's copy, which still holds its old fields afterwards.
     */
    fun ffi_dorvonor_core_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * The buffer goes in by value, so any change the native side makes to it exists only in the
     * returned struct. After reserving, the caller has to carry on with the return value, not the
     * argument.
     */
    fun ffi_dorvonor_core_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Each result type has one poll, cancel, free and complete function keyed by the same Long
     * handle. Of these only complete takes a status, so an error from a future can only surface
     * when its result is read.
     */
    fun ffi_dorvonor_core_ffi_rust_future_poll_u8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_u8(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_u8(`handle`: Long, 
    ): Unit

    /**
     * Both the u8 and i8 variants return Byte, so an unsigned value above 127 arrives negative.
     * For example, 200 comes back as -56 and has to be reinterpreted, for instance with toUByte().
     */
    fun ffi_dorvonor_core_ffi_rust_future_complete_u8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun ffi_dorvonor_core_ffi_rust_future_poll_i8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_i8(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_i8(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_complete_i8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun ffi_dorvonor_core_ffi_rust_future_poll_u16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_u16(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_u16(`handle`: Long, 
    ): Unit

    /**
     * u16 shares Short with i16, so 40000 arrives as -25536 (40000 - 65536) and needs toUShort()
     * to recover.
     */
    fun ffi_dorvonor_core_ffi_rust_future_complete_u16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Short

    fun ffi_dorvonor_core_ffi_rust_future_poll_i16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_i16(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_i16(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_complete_i16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Short

    fun ffi_dorvonor_core_ffi_rust_future_poll_u32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_u32(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_u32(`handle`: Long, 
    ): Unit

    /**
     * u32 comes back as a signed Int, so 3000000000 reads as -1294967296 until it is reinterpreted
     * with toUInt().
     */
    fun ffi_dorvonor_core_ffi_rust_future_complete_u32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Int

    fun ffi_dorvonor_core_ffi_rust_future_poll_i32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_i32(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_i32(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_complete_i32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Int

    fun ffi_dorvonor_core_ffi_rust_future_poll_u64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_u64(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_u64(`handle`: Long, 
    ): Unit

    /**
     * u64 also arrives as a signed Long, so any value from 2^63 upward reads as negative.
     */
    fun ffi_dorvonor_core_ffi_rust_future_complete_u64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    fun ffi_dorvonor_core_ffi_rust_future_poll_i64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_i64(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_i64(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_complete_i64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    fun ffi_dorvonor_core_ffi_rust_future_poll_f32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_f32(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_f32(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_complete_f32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Float

    fun ffi_dorvonor_core_ffi_rust_future_poll_f64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_f64(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_f64(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_complete_f64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    fun ffi_dorvonor_core_ffi_rust_future_poll_pointer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_pointer(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_pointer(`handle`: Long, 
    ): Unit

    /**
     * A JNA Pointer carries no type, so which native object it refers to is decided entirely by
     * the caller that completes this future.
     */
    fun ffi_dorvonor_core_ffi_rust_future_complete_pointer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    fun ffi_dorvonor_core_ffi_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_rust_buffer(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_rust_buffer(`handle`: Long, 
    ): Unit

    /**
     * The result buffer is copied out by value, like the rustbuffer functions above.
     */
    fun ffi_dorvonor_core_ffi_rust_future_complete_rust_buffer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun ffi_dorvonor_core_ffi_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_cancel_void(`handle`: Long, 
    ): Unit

    fun ffi_dorvonor_core_ffi_rust_future_free_void(`handle`: Long, 
    ): Unit

    /**
     * The void variant still takes a status, so a failing future can report an error even though
     * it has no value to return.
     */
    fun ffi_dorvonor_core_ffi_rust_future_complete_void(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * Every StallMonitor call takes the object's Pointer first, including clone and free. The
     * constructor alone creates one from no pointer, and clone hands back a Pointer of its own.
     */
    fun uniffi_dorvonor_core_ffi_fn_clone_stallmonitor(`ptr`: Pointer,uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    /**
     * Unlike the future free functions, this free takes a status, so a failure while releasing the
     * object is reported back.
     */
    fun uniffi_dorvonor_core_ffi_fn_free_stallmonitor(`ptr`: Pointer,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_dorvonor_core_ffi_fn_constructor_stallmonitor_new(uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    /**
     * reset, seek_landed and seek_started each take the object pointer and a single atSec Double
     * and return nothing.
     */
    fun uniffi_dorvonor_core_ffi_fn_method_stallmonitor_reset(`ptr`: Pointer,`atSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_dorvonor_core_ffi_fn_method_stallmonitor_seek_landed(`ptr`: Pointer,`atSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_dorvonor_core_ffi_fn_method_stallmonitor_seek_started(`ptr`: Pointer,`atSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * stall_ended and tick return a RustBuffer by value, while stall_started returns a single
     * Byte. Each result is turned into a Kotlin value by the caller according to that type.
     */
    fun uniffi_dorvonor_core_ffi_fn_method_stallmonitor_stall_ended(`ptr`: Pointer,`atSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_method_stallmonitor_stall_started(`ptr`: Pointer,`atSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_method_stallmonitor_tick(`ptr`: Pointer,`atSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Free functions take primitives as plain C values and everything else as RustBuffer structs.
     * audio_verdict takes its whole input as one buffer and returns one.
     */
    fun uniffi_dorvonor_core_ffi_fn_func_audio_verdict(`inputs`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Mixes primitive and buffer arguments. imdbRuntime travels as a Byte here but as an Int, a
     * RustBuffer or a Double in other declarations, so each signature has to match its own native
     * function exactly.
     */
    fun uniffi_dorvonor_core_ffi_fn_func_check_runtime(`imdbRuntime`: Byte,`abspos`: Double,`cap`: Double,`phases`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_clock_supersedes(`a`: RustBuffer.ByValue,`b`: RustBuffer.ByValue,`imdbRuntime`: Int,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_compute_trim(`rawClock`: Double,`canStream`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    fun uniffi_dorvonor_core_ffi_fn_func_content_ref(`first`: RustBuffer.ByValue,`second`: RustBuffer.ByValue,`third`: RustBuffer.ByValue,`fourth`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_credits_start(`raw`: RustBuffer.ByValue,`canStream`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_filter_drift(`samples`: RustBuffer.ByValue,`nowSec`: Double,`bucketSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    /**
     * Predicates such as this one return a Byte rather than a Boolean, and turning it into a
     * Boolean is left to the caller.
     */
    fun uniffi_dorvonor_core_ffi_fn_func_is_finished(`resumeSec`: Double,`duration_sec`: Double,`nudge`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_is_imdb_id(`inputs`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_is_in_progress(`resumeSec`: Double,`duration_sec`: Double,`nudge`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_is_publishable_rate(`rate`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_lang2(`name`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_line_crosses_at(`samples`: RustBuffer.ByValue,`atSec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_media_key(`stem`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_name_language(`name`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_name_word_language(`nameA`: RustBuffer.ByValue,`nameB`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * cuedByAnchors is also passed as a Byte rather than a Boolean.
     */
    fun uniffi_dorvonor_core_ffi_fn_func_needs_hard_seek(`pos`: Double,`cuedByAnchors`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_next_episode_at(`anchors`: RustBuffer.ByValue,`streamOffset`: Double,`time`: Double,`max_sec`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_parse_media_key(`raw`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_position_at(`anchors`: RustBuffer.ByValue,`streamOffset`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    fun uniffi_dorvonor_core_ffi_fn_func_quantize_trim(`rawClock`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    fun uniffi_dorvonor_core_ffi_fn_func_runtime_from_text(`imdbRuntime`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    fun uniffi_dorvonor_core_ffi_fn_func_same_language(`trackLanguage`: RustBuffer.ByValue,`spokenName`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_same_line(`a`: RustBuffer.ByValue,`b`: RustBuffer.ByValue,`window`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_select_links(`inputs`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_dorvonor_core_ffi_fn_func_size_plausible(`inputs`: RustBuffer.ByValue,`imdbRuntime`: Double,`cap`: Double,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun uniffi_dorvonor_core_ffi_fn_func_start_lead_sec(`inputs`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    fun uniffi_dorvonor_core_ffi_fn_func_track_language(`trackName`: RustBuffer.ByValue,`trackCode`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Checksum getters take no arguments and no status and return a Short. Each is an ordinary JNA
     * call, so its symbol must exist in the loaded library.
     */
    fun uniffi_dorvonor_core_ffi_checksum_func_audio_verdict(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_check_runtime(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_clock_supersedes(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_compute_trim(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_content_ref(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_credits_start(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_filter_drift(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_is_finished(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_is_imdb_id(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_is_in_progress(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_is_publishable_rate(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_lang2(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_line_crosses_at(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_media_key(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_name_language(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_name_word_language(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_needs_hard_seek(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_next_episode_at(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_parse_media_key(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_position_at(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_quantize_trim(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_runtime_from_text(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_same_language(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_same_line(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_select_links(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_size_plausible(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_start_lead_sec(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_func_track_language(
    ): Short

    /**
     * Method checksums cover the six StallMonitor methods, and clone and free have none.
     */
    fun uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_reset(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_seek_landed(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_seek_started(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_stall_ended(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_stall_started(
    ): Short

    fun uniffi_dorvonor_core_ffi_checksum_method_stallmonitor_tick(
    ): Short

    /**
     * The constructor has its own checksum, separate from the method ones.
     */
    fun uniffi_dorvonor_core_ffi_checksum_constructor_stallmonitor_new(
    ): Short

    /**
     * Takes no status argument, so reading the contract version cannot report an error through a
     * status.
     */
    fun ffi_dorvonor_core_ffi_uniffi_contract_version(
    ): Int

}
