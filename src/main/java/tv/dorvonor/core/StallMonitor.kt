/*
 * Wraps a native stall-monitor object behind a JNA Pointer and forwards each timed event (reset,
 * seek start and landing, stall start and end, tick) to its matching native function, lowering the
 * Double seconds argument and lifting any result. The object's lifetime rests on callCounter: it
 * starts at 1 for the owner, and callWithPointer adds one for each call in progress. The native
 * object is freed, through cleanable and UniffiCleanAction, by whichever decrement brings the
 * count to zero. Once destroyed, further calls throw IllegalStateException.
 */
package tv.dorvonor.core

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class StallMonitor(
    pointer: Pointer?
) : Disposable, AutoCloseable, StallMonitorInterface
{

    // Builds an instance with a null pointer; its clean action then frees nothing, and any method
    // call fails at the !! in uniffiClonePointer.
    constructor(noPointer: NoPointer) : this(null as Pointer?)

    val pointer: Pointer?

    val cleanable: UniffiCleaner.Cleanable

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1 for the owner's own reference; 0 means the native object is gone and no new
    // calls may start.
    private val callCounter: AtomicLong = AtomicLong(1)

    init {
        this.pointer = pointer
        // The clean action is handed only the pointer, so what it holds does not keep this wrapper
        // reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    // With one call in progress the counter is 2; destroy lowers it to 1, and that call's finally
    // block then reaches 0 and frees the object, so it is never freed under a running call.
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Delegates to destroy, so closing twice, or closing after destroy, changes nothing.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Runs block with a cloned pointer while the counter is held above zero, so a concurrent
    // destroy cannot free the object in the middle of the call.
    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refusing at Long.MAX_VALUE keeps c + 1 from wrapping around to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // Passes a pointer from uniffiClonePointer to the block, not the stored pointer
            // itself.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            // A null pointer, as from the NoPointer constructor, leaves nothing to free.
            pointer?.let { ptr ->
                uniffiRustCall { status ->
                    UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_free_stallmonitor(ptr, status)
                }
            }
        }
    }

    fun uniffiClonePointer(): Pointer {
        return uniffiRustCall { status ->
            UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_clone_stallmonitor(pointer!!, status)
        }
    }

    override fun `reset`(`nowS`: Double) =
        
            callWithPointer {
                    uniffiRustCall { _status: UniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_method_stallmonitor_reset(
                    it, 
                        FfiConverterDouble.lower(`nowS`),_status)
        }
    }
    

    override fun `seekLanded`(`nowS`: Double) =
        
            callWithPointer {
                    uniffiRustCall { _status: UniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_method_stallmonitor_seek_landed(
                    it, 
                        FfiConverterDouble.lower(`nowS`),_status)
        }
    }
    

    override fun `seekStarted`(`nowS`: Double) =
        
            callWithPointer {
                    uniffiRustCall { _status: UniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_method_stallmonitor_seek_started(
                    it, 
                        FfiConverterDouble.lower(`nowS`),_status)
        }
    }
    

    // The native result is lifted into an optional Rotate, so null means there is no Rotate for
    // this call.
    override fun `stallEnded`(`nowS`: Double): Rotate? =
        FfiConverterOptionalTypeRotate.lift(
            callWithPointer {
                    uniffiRustCall { _status: UniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_method_stallmonitor_stall_ended(
                    it, 
                        FfiConverterDouble.lower(`nowS`),_status)
        }
    })


    // Lifts the native return value into a Kotlin Boolean.
    override fun `stallStarted`(`nowS`: Double): kotlin.Boolean =
        FfiConverterBoolean.lift(
            callWithPointer {
                    uniffiRustCall { _status: UniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_method_stallmonitor_stall_started(
                    it, 
                        FfiConverterDouble.lower(`nowS`),_status)
        }
    })


    override fun `tick`(`nowS`: Double): Rotate? =
        FfiConverterOptionalTypeRotate.lift(
            callWithPointer {
                    uniffiRustCall { _status: UniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_method_stallmonitor_tick(
                    it, 
                        FfiConverterDouble.lower(`nowS`),_status)
        }
    })


    // Creates the native object through its constructor function and passes the returned pointer
    // to the primary constructor.
    constructor() :
        this(
            uniffiRustCall { _status: UniffiRustCallStatus ->
                UniffiLib.INSTANCE.uniffi_dorvonor_core_ffi_fn_constructor_stallmonitor_new(
                    _status)
            })

    companion object
}
